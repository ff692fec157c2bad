/*
 * Implements a slash subcommand that takes up to four optional text options, checks them in a
 * fixed order, looks up the first one given as a cloud player, wrapper, service or service group,
 * and replies through the interaction hook. The reply is either that object's string form between
 * two fixed texts, a not-found text, or a fallback text. Every library call, including option
 * lookups, StringBuilder appends and queuing replies, goes through a private static helper that
 * links a call site on first use and then invokes its target with invokeExact. Linking runs the
 * bootstrap method, which picks a descriptor from linkNames, resolves the class and member, and
 * wraps the handle in a ConstantCallSite. Linkage.cells caches either the call site or the linking
 * failure, one cell per helper. All texts come from the strings table, which the static
 * initializer fills after intConstants and before linkNames, because each step reads the tables
 * built before it.
 */
package net.galrevik.modules.discord.commands.impl.cloud;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.ICloudPlayerManager;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ICloudServiceManager;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroupManager;
import eu.thesimplecloud.api.wrapper.IWrapperInfo;
import eu.thesimplecloud.api.wrapper.IWrapperManager;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.dv8tion.jda.api.requests.restaction.WebhookMessageAction;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;

public class CloudInfoCommand extends SlashSubCommand {

    /**
     * Only hands the parent command to SlashSubCommand; this class keeps no instance state, so
     * every other member works on static tables.
     */
    public CloudInfoCommand(SlashCommand mainCommand) {
        super(mainCommand);
    }

    /**
     * Returns a new empty list on each call, so this subcommand registers no aliases and callers
     * may change the returned list freely.
     */
    @Override
    public List<String> initAliases() {
        return new ArrayList<>();

    }

    /**
     * The name comes from the static strings table, so it is fixed once the static initializer has
     * run and is the same for every instance.
     */
    @Override
    public String getName() {
        return strings[0];
    }

    /**
     * Tests four option names in order and acts on the first one present, so an event carrying
     * several options is answered only for the earliest match. Each branch resolves the option's
     * text, looks the object up and queues one reply. A lookup result of null gets a not-found
     * reply and an early return. When none of the four options is present, only the fallback text
     * strings[31] is sent.
     */
    @Override
    public void execute(User user, InteractionHook hook, SlashCommandEvent event) {
        // Presence is tested with strings[11], but the value in the next line is read with the
        // option name strings[12] through a separate helper and cell.
        if(getOption(event, strings[11]) != null){
            // Reads inside out: getCloudAPI supplies the API object, getPlayerManager takes it,
            // getCloudPlayer takes the manager and the option text and yields an
            // ICommunicationPromise, and awaitResult turns the promise into the Object that is
            // cast here.
            ICloudPlayer cloudPlayer = (ICloudPlayer) awaitResult(getCloudPlayer(getPlayerManager(getCloudAPI()), getAsString(getOption7(event, strings[12]))));
            // A null result from awaitResult is the only not-found case for this branch; an
            // exception from any helper in the chain propagates out of execute instead of
            // producing this reply.
            if(cloudPlayer == null){
                queue(sendMessage(hook, strings[13]));
                return;
            }
            // The message is built innermost first: append12 puts strings[14] into a fresh
            // builder, append11 adds the player's string form from valueOf, and append adds
            // strings[15]. toString then ends the chain before sendMessage9 creates the action and
            // queue9 submits it.
            queue9(sendMessage9(hook,
                    toString(append(append11(append12(new StringBuilder(), strings[14]),
                    valueOf(cloudPlayer)), strings[15]))));
        } else if(getOption8(event, strings[16]) != null){
            // Unlike the player branch, this lookup returns IWrapperInfo directly with no promise
            // step, so the result can be null-checked at once.
            IWrapperInfo wrapperInfo = getWrapperInfo(getWrapperManager(getCloudAPI2()), getAsString2(getOption2(event, strings[17])));
            // A null wrapper gets the not-found text strings[18] and the method returns without
            // building the detailed message.
            if(wrapperInfo == null){
                queue2(sendMessage2(hook, strings[18]));
                return;
            }
            // Same three-part layout as the player reply: prefix strings[19], then the wrapper's
            // string form, then suffix strings[20], each going through its own append helper and
            // cell.
            queue3(sendMessage3(hook,
                    toString2(append2(append3(append4(new StringBuilder(), strings[19]),
                    valueOf2(wrapperInfo)), strings[20]))));
        } else if(getOption3(event, strings[21]) != null){
            // The service branch runs getCloudAPI3, getServiceManager and getService in that order
            // and feeds in the text of option strings[22].
            ICloudService cloudService = getService(getServiceManager(getCloudAPI3()), getAsString3(getOption4(event, strings[22])));
            // The not-found reply for a service is strings[23], sent through queue4 and
            // sendMessage4.
            if(cloudService == null){
                queue4(sendMessage4(hook, strings[23]));
                return;
            }
            // Prefix strings[24] and suffix strings[25] surround the service's string form from
            // valueOf3.
            queue5(sendMessage5(hook,
                    toString3(append5(append6(append7(new StringBuilder(), strings[24]),
                    valueOf3(cloudService)), strings[25]))));
        } else if(getOption5(event, strings[26]) != null){
            // The group branch mirrors the service branch with group helpers and reads option
            // strings[27] after testing strings[26].
            ICloudServiceGroup cloudServiceGroup = getServiceGroup(getServiceGroupManager(getCloudAPI4()), getAsString4(getOption6(event, strings[27])));
            // A null group gets strings[28] as the reply.
            if(cloudServiceGroup == null){
                queue6(sendMessage6(hook, strings[28]));
                return;
            }
            // Prefix strings[29] and suffix strings[30] surround the group's string form from
            // valueOf4.
            queue7(sendMessage7(hook,
                    toString4(append8(append9(append10(new StringBuilder(), strings[29]),
                    valueOf4(cloudServiceGroup)), strings[30]))));
        } else {
            // Reached only when none of the four option names was found on the event.
            queue8(sendMessage8(hook, strings[31]));
        }
    }

    /**
     * Builds the four option definitions in the order they are added; each type comes from its own
     * getOptionType helper and each name and description pair from strings[3] to strings[10].
     */
    @Override
    public List<OptionData> initSubOptionData() {
        List<OptionData> data = new ArrayList<>();
        // The last constructor argument false marks the option as not required, which is why
        // execute must cope with any of the four being absent.
        add(data, new OptionData(getOptionType(),
                strings[3],
                strings[4],
                false));
        add2(data, new OptionData(getOptionType2(),
                strings[5],
                strings[6],
                false));
        add3(data, new OptionData(getOptionType3(),
                strings[7],
                strings[8],
                false));
        add4(data, new OptionData(getOptionType4(),
                strings[9],
                strings[10],
                false));
        // The add helpers' boolean results are ignored, so the list always holds the four
        // definitions in add order.
        return data;
    }

    /**
     * Fixed permission text from strings[1]; its value is set once by the static initializer.
     */
    @Override
    public String getPermission() {
        return strings[1];
    }

    /**
     * Fixed description from strings[2].
     */
    @Override
    public String getDescription() {
        return strings[2];
    }

    /**
     * Always true, so every reply from this subcommand is marked ephemeral.
     */
    @Override
    public boolean isEphemeral() {
        return true;
    }

    /**
     * Field types for getter and setter descriptors; bootstrap indexes it with the third token of
     * a field descriptor. It is sized by intConstants[1], so it holds a single entry.
     */
    private static Class[] linkClasses;

    /**
     * Descriptor strings, one per link index, that bootstrap splits into owner class, member name,
     * type token and kind marker.
     */
    private static String[] linkNames;

    /**
     * Small integers used as array sizes and token indices; it must be filled before the other
     * tables because their sizes and positions read from it.
     */
    private static int[] intConstants;

    /**
     * All user-facing texts, option names and descriptor strings, filled by initStrings from the
     * decrypt helpers; a decrypt failure leaves null in the matching slot.
     */
    private static String[] strings;

    static {
        // The order is required: initStrings sizes its array with intConstants[52] and decryptDes
        // reads intConstants[8], while initLinkNames reads intConstants[19], intConstants[1] and
        // strings[33] to strings[51].
        initIntConstants();
        initStrings();
        initLinkNames();
    }

    // Resolves a link descriptor (owner, name, descriptor or field type index, kind marker) to a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String linkIndex, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Any exception raised while resolving is caught below and turned into a null result
        // rather than passed on.
        try {
            MethodHandle methodHandle;
            // The name argument is parsed as a decimal index into linkNames; a non-numeric name or
            // an index outside 0 to 18 throws into the catch block.
            String linkName = linkNames[Integer.parseInt(linkIndex)];
            // String.split treats strings[32] as a regular expression, so the separator text is
            // matched as a pattern, not literally.
            String[] tokens = linkName.split(strings[32]);

            // intConstants[0] is 0 and intConstants[1] evaluates to 1, so token 0 is the owner
            // class name and token 1 is the member name.
            Class<?> cls = Class.forName(tokens[intConstants[0]]);
            String name = tokens[intConstants[1]];

            // The length of the fourth token selects the kind of handle: lengths 0 to 2 mean a
            // method, longer ones mean a field access.
            int kind = tokens[3].length();
            // For methods, token 2 is a JVM method descriptor, resolved with this class's loader
            // so that library types in it can be found.
            if(kind <= 2) {
                MethodType mt = MethodType.fromMethodDescriptorString(tokens[2],
                        CloudInfoCommand.class.getClassLoader());

                // intConstants[2] is 2, so a marker of length 2 gives a virtual method handle
                // whose receiver becomes the first parameter, and lengths 0 or 1 give a static
                // handle. For example, a two-character marker on a manager type yields a handle
                // whose first argument is the manager instance.
                if(kind == intConstants[2]) {
                    methodHandle = lookup.findVirtual(cls, name, mt);
                } else {
                    methodHandle = lookup.findStatic(cls, name, mt);
                }
            } else {
                // For fields, token 2 is a decimal index into linkClasses; since that array has
                // one entry, only index 0 resolves and any other index throws into the catch
                // block.
                Class<?> type = linkClasses[Integer.parseInt(tokens[2])];
                // intConstants[3] evaluates to 3, intConstants[4] is 4 and intConstants[5] is 5:
                // length 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
                // any longer marker a static setter.
                if(kind == intConstants[3]) {
                    methodHandle = lookup.findGetter(cls, name, type);
                } else if(kind == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(cls, name, type);
                } else if(kind == intConstants[5]) {
                    methodHandle = lookup.findSetter(cls, name, type);
                } else {
                    methodHandle = lookup.findStaticSetter(cls, name, type);
                }
            }
            // A ConstantCallSite fixes the target permanently, so once a helper caches it in
            // Linkage.cells the same handle is used for every later call.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // After the stack trace is printed, null is returned; Linkage.makeCallSite then sees a
            // non-CallSite and turns this into a BootstrapMethodError that the calling helper
            // caches.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills linkNames from strings[33] to strings[51] in a shuffled index order, so every slot
     * from 0 to 18 receives exactly one descriptor.
     */
    private static void initLinkNames() {
        // intConstants[19] is 19, matching the 19 descriptor indices assigned below.
        linkNames = new String[intConstants[19]];
        linkNames[18] = strings[33];
        linkNames[3] = strings[34];
        linkNames[6] = strings[35];
        linkNames[7] = strings[36];
        linkNames[10] = strings[37];
        linkNames[2] = strings[38];
        linkNames[15] = strings[39];
        linkNames[1] = strings[40];
        linkNames[14] = strings[41];
        linkNames[11] = strings[42];
        linkNames[8] = strings[43];
        linkNames[13] = strings[44];
        linkNames[0] = strings[45];
        linkNames[4] = strings[46];
        linkNames[12] = strings[47];
        linkNames[9] = strings[48];
        linkNames[5] = strings[49];
        linkNames[16] = strings[50];
        linkNames[17] = strings[51];
        // Sized by intConstants[1], which evaluates to 1, so OptionType is the only field type a
        // descriptor can reference.
        linkClasses = new Class[intConstants[1]];
        linkClasses[0] = OptionType.class;
    }

    /**
     * Builds 53 entries in which most slots hold their own index; the XOR expressions evaluate to
     * 1 for slot 1, 3 for slot 3, 22 for slot 22, 27 for slot 27 and 40 for slot 41.
     */
    private static void initIntConstants() {
        intConstants = new int[53];
        intConstants[0] = 0;
        // 42 ^ 43 is 1, the token index of the member name in bootstrap and the size of
        // linkClasses.
        intConstants[1] = 42 ^ 43;
        intConstants[2] = 2;
        // 35 ^ 32 is 3, the marker length bootstrap treats as an instance getter.
        intConstants[3] = 35 ^ 32;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 15;
        intConstants[16] = 16;
        intConstants[17] = 17;
        intConstants[18] = 18;
        intConstants[19] = 19;
        intConstants[20] = 20;
        intConstants[21] = 21;
        // 110 ^ 122 is 20 and 87 ^ 80 is 7; then 20 ^ 7 is 19, 19 ^ 4 is 23 and 23 ^ 1 is 22.
        intConstants[22] = (110 ^ 122) ^ (87 ^ 80) ^ 4 ^ 1;
        intConstants[23] = 23;
        intConstants[24] = 24;
        intConstants[25] = 25;
        intConstants[26] = 26;
        // 196 ^ 160 is 100 and 241 ^ 145 is 96; then 100 ^ 96 is 4, 4 ^ 31 is 27 and 27 ^ 0 is 27.
        intConstants[27] = (196 ^ 160) ^ (241 ^ 145) ^ 31 ^ 0;
        intConstants[28] = 28;
        intConstants[29] = 29;
        intConstants[30] = 30;
        intConstants[31] = 31;
        intConstants[32] = 32;
        intConstants[33] = 33;
        intConstants[34] = 34;
        intConstants[35] = 35;
        intConstants[36] = 36;
        intConstants[37] = 37;
        intConstants[38] = 38;
        intConstants[39] = 39;
        intConstants[40] = 40;
        // 136 ^ 129 is 9 and 14 ^ 47 is 33, so the slot holds 9 ^ 33, which is 40.
        intConstants[41] = 136 ^ 129 ^ (14 ^ 47);
        intConstants[42] = 42;
        intConstants[43] = 43;
        intConstants[44] = 44;
        intConstants[45] = 45;
        intConstants[46] = 46;
        intConstants[47] = 47;
        intConstants[48] = 48;
        intConstants[49] = 49;
        intConstants[50] = 50;
        intConstants[51] = 51;
        intConstants[52] = 52;

    }

    /**
     * Fills strings 0 to 51 through three decoders chosen per slot; a decoder that fails prints
     * its stack trace and stores null, so callers that use the slot later get null.
     */
    private static void initStrings() {
        // intConstants[52] is 52, giving slots 0 to 51, which matches the last index assigned
        // below.
        strings = new String[intConstants[52]];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDesDefault("", "");
        strings[2] = decryptDesDefault("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptDesDefault("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decryptXor("", "");
        strings[11] = decryptDes("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptXor("", "");
        strings[15] = decryptDesDefault("", "");
        strings[16] = decryptDesDefault("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptXor("", "");
        strings[20] = decryptDes("", "");
        strings[21] = decryptDes("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptXor("", "");
        strings[24] = decryptXor("", "");
        strings[25] = decryptDes("", "");
        strings[26] = decryptDesDefault("", "");
        strings[27] = decryptXor("", "");
        strings[28] = decryptDes("", "");
        strings[29] = decryptDes("", "");
        strings[30] = decryptXor("", "");
        strings[31] = decryptDesDefault("", "");
        strings[32] = decryptXor("", "");
        strings[33] = decryptDes("", "");
        strings[34] = decryptDes("", "");
        strings[35] = decryptXor("", "");
        strings[36] = decryptXor("", "");
        strings[37] = decryptDes("", "");
        strings[38] = decryptDesDefault("", "");
        strings[39] = decryptDes("", "");
        strings[40] = decryptXor("", "");
        strings[41] = decryptDesDefault("", "");
        strings[42] = decryptXor("", "");
        strings[43] = decryptDesDefault("", "");
        strings[44] = decryptXor("", "");
        strings[45] = decryptDes("", "");
        strings[46] = decryptDes("", "");
        strings[47] = decryptDesDefault("", "");
        strings[48] = decryptXor("", "");
        strings[49] = decryptDes("", "");
        strings[50] = decryptDes("", "");
        strings[51] = decryptXor("", "");

    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each character with a key
     * character chosen by position modulo the key length.
     */
    private static String decryptXor(String encodedInput, String xorKey) {
        // The decoded bytes are read as UTF-8, so the XOR runs on UTF-16 chars of that text, not
        // on raw bytes.
        encodedInput = new String(Base64.getDecoder().decode(encodedInput.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        int j = 0;
        // The key repeats cyclically: with a key of length 3, the character at position 4 is
        // combined with key[1] because 4 % 3 is 1.
        char[] java5HashKey = xorKey.toCharArray();
        for(char charCode : encodedInput.toCharArray()) {
            // The XOR result is cast back to char, so values stay within 16 bits and the output
            // has the same length as the decoded text.
            builder.append((char) (charCode ^ java5HashKey[j    % java5HashKey.length]));
            j++;
        }

        return String.valueOf(builder);
    }

    /**
     * Hashes the key's UTF-8 bytes with MessageDigest and uses the whole digest as the cipher key,
     * then decrypts the Base64-decoded input and reads the plain bytes as UTF-8.
     */
    private static String decryptDesDefault(String encodedInput, String key) {
        try{
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // Base64 decoding, padding checks and decryption all happen inside doFinal's argument
            // chain, so a failure at any of these steps ends in the catch below.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encodedInput.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e){
            // Every failure, including an unknown algorithm, a bad key size or bad padding, is
            // only printed, and the method continues to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like decryptDesDefault, but the digest is cut or zero-padded to intConstants[8], which is 8
     * bytes, to form the key for the DES cipher.
     */
    private static String decryptDes(String encodedInput, String key) {
        try{
            // Arrays.copyOf keeps the first 8 digest bytes, or pads with zeros when the digest is
            // shorter, so the SecretKeySpec always gets 8 bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encodedInput.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only after an exception has been printed; the null ends up in the strings slot
        // being filled.
        return null;
    }

    /**
     * Cell 0 backs the first option test in execute. The call site target must have exactly the
     * type (SlashCommandEvent, String)OptionMapping, which makeCallSite checks before the site is
     * cached.
     */
    private static OptionMapping getOption(SlashCommandEvent event, String name) {
        // Fast path: after the first successful or failed link, the cell is non-null and no
        // linking work is repeated.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The empty name is what bootstrap receives as its link index, and
                // optionLookupType is both the requested type and the type makeCallSite checks the
                // target against.
                linked = Linkage.keep(0, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionLookupType()), null);
            } catch (LinkageError e) {
                // A linking failure, including a BootstrapMethodError from makeCallSite, is cached
                // as well, so every later call rethrows the same error from get() instead of
                // linking again.
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // get() either returns the cached site or throws the cached error; invokeExact
            // requires the static argument and cast types here to match the target type exactly.
            return (OptionMapping) ((CallSite) linked.get()).getTarget().invokeExact(event, name);
        } catch (Throwable e) {
            // pass rethrows whatever the target threw, checked or not, without wrapping, so
            // callers of execute see the original exception type.
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 1 holds the handle every other helper passes to makeCallSite, a static method on this
     * class with the type built by bootstrapMethodType.
     */
    private static MethodHandle bootstrapHandle() {
        // Because every helper calls this while linking, a cached failure here makes all other
        // cells cache the same error on their first use.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic resolves the method by name and type on this class using this class's
                // own lookup, so private methods are reachable.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CloudInfoCommand.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException e) {
                // failure converts the checked reflective exception into the matching LinkageError
                // so it can be cached and rethrown like any other linking error.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        // Throws the cached error when lookup failed; the caller's catch of LinkageError then
        // stores that error in its own cell.
        return (MethodHandle) linked.get();
    }

    /**
     * The standard bootstrap shape (Lookup, String, MethodType)CallSite, matching the three
     * arguments every helper passes to makeCallSite.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        MethodType type = MethodType.methodType(CallSite.class, parameters);
        return type;
    }

    /**
     * Shared by the eight option helpers in cells 0, 7, 17, 22, 32, 37, 47 and 52; changing it
     * would make makeCallSite reject targets of the old type.
     */
    private static MethodType optionLookupType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = SlashCommandEvent.class;
        parameters[1] = String.class;
        MethodType type = MethodType.methodType(OptionMapping.class, parameters);
        return type;
    }

    /**
     * Cell 2 takes the promise from getCloudPlayer and returns a plain Object, which execute casts
     * to ICloudPlayer and tests for null.
     */
    private static Object awaitResult(ICommunicationPromise promise) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", awaitResultType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(promise);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Object return type means the result must be cast by the caller; the promise parameter type
     * has to match what getCloudPlayer returns.
     */
    private static MethodType awaitResultType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = ICommunicationPromise.class;
        MethodType type = MethodType.methodType(Object.class, parameters);
        return type;
    }

    /**
     * Cell 3 combines the player manager with the option text and returns a promise rather than a
     * player, which is why execute passes the result through awaitResult.
     */
    private static ICommunicationPromise getCloudPlayer(ICloudPlayerManager manager, String name) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getCloudPlayerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(manager, name);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Two-argument type: the manager comes first because a virtual handle takes its receiver as
     * the first parameter.
     */
    private static MethodType getCloudPlayerType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = ICloudPlayerManager.class;
        parameters[1] = String.class;
        MethodType type = MethodType.methodType(ICommunicationPromise.class, parameters);
        return type;
    }

    /**
     * Cell 4 takes the API object from getCloudAPI and returns the manager used by getCloudPlayer.
     */
    private static ICloudPlayerManager getPlayerManager(ICloudAPI api) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerManagerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (ICloudPlayerManager) ((CallSite) linked.get()).getTarget().invokeExact(api);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Requested type for the player manager link; the ICloudAPI parameter stands in the receiver
     * position of a virtual target.
     */
    private static MethodType getPlayerManagerType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = ICloudAPI.class;
        MethodType type = MethodType.methodType(ICloudPlayerManager.class, parameters);
        return type;
    }

    /**
     * Cell 5 takes no arguments and supplies the API object for the player branch; the other
     * branches use their own copies in cells 20, 35 and 50.
     */
    private static ICloudAPI getCloudAPI() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getCloudAPIType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * An empty parameter list, so the target must be a static method or static getter that returns
     * ICloudAPI.
     */
    private static MethodType getCloudAPIType() {
        Class<?>[] parameters = new Class<?>[0];
        MethodType type = MethodType.methodType(ICloudAPI.class, parameters);
        return type;
    }

    /**
     * Cell 6 turns the option read by getOption7 into the text given to getCloudPlayer; the same
     * shape is repeated in cells 21, 36 and 51.
     */
    private static String getAsString(OptionMapping option) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getAsStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(option);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by the four getAsString helpers.
     */
    private static MethodType getAsStringType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = OptionMapping.class;
        MethodType type = MethodType.methodType(String.class, parameters);
        return type;
    }

    /**
     * Cell 7 reads the player option by the name strings[12], separately from the presence test in
     * cell 0.
     */
    private static OptionMapping getOption7(SlashCommandEvent event, String name) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionLookupType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (OptionMapping) ((CallSite) linked.get()).getTarget().invokeExact(event, name);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 8 submits the player not-found action; the void target type means no value comes back
     * from the submitted action here.
     */
    private static void queue(WebhookMessageAction action) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Return type void, shared by all nine queue helpers, so each target must return void to pass
     * the type check in makeCallSite.
     */
    private static MethodType queueType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = WebhookMessageAction.class;
        MethodType type = MethodType.methodType(void.class, parameters);
        return type;
    }

    /**
     * Cell 9 turns the hook and the not-found text strings[13] into a WebhookMessageAction that
     * queue then submits.
     */
    private static WebhookMessageAction sendMessage(InteractionHook hook, String message) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) linked.get()).getTarget().invokeExact(hook, message);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by all nine sendMessage helpers; the hook stands as receiver and the text as the
     * single argument.
     */
    private static MethodType sendMessageType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = InteractionHook.class;
        parameters[1] = String.class;
        MethodType type = MethodType.methodType(WebhookMessageAction.class, parameters);
        return type;
    }

    /**
     * Cell 10 submits the detailed player reply built in execute.
     */
    private static void queue9(WebhookMessageAction action) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 11 creates the action for the detailed player reply from the finished text produced by
     * toString.
     */
    private static WebhookMessageAction sendMessage9(InteractionHook hook, String message) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) linked.get()).getTarget().invokeExact(hook, message);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 12 ends the player reply chain, converting the builder filled by the append helpers
     * into the message text.
     */
    private static String toString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by the four toString helpers in cells 12, 27, 42 and 57.
     */
    private static MethodType toStringType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = StringBuilder.class;
        MethodType type = MethodType.methodType(String.class, parameters);
        return type;
    }

    /**
     * Cell 13 adds the player suffix strings[15] last, so its result is the builder passed to
     * toString.
     */
    private static StringBuilder append(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by all twelve append helpers; the target returns the builder so the calls can be
     * nested as in execute.
     */
    private static MethodType appendType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = StringBuilder.class;
        parameters[1] = String.class;
        MethodType type = MethodType.methodType(StringBuilder.class, parameters);
        return type;
    }

    /**
     * Cell 14 adds the player's string form second, after the prefix and before the suffix.
     */
    private static StringBuilder append11(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 15 runs first in the player reply, adding the prefix strings[14] to the freshly created
     * builder.
     */
    private static StringBuilder append12(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(15, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 16 converts the found player into the text appended by append11; its Object parameter
     * lets any result type pass without a cast.
     */
    private static String valueOf(Object value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", valueOfType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by the four valueOf helpers; the Object parameter means the call site accepts any
     * reference.
     */
    private static MethodType valueOfType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        MethodType type = MethodType.methodType(String.class, parameters);
        return type;
    }

    /**
     * Cell 17 tests for the wrapper option strings[16]; it runs only when the player option is
     * absent.
     */
    private static OptionMapping getOption8(SlashCommandEvent event, String name) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionLookupType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(17, null, e);
            }
        }
        try {
            return (OptionMapping) ((CallSite) linked.get()).getTarget().invokeExact(event, name);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 18 returns the wrapper directly from the manager and option text, with no promise step,
     * unlike the player lookup.
     */
    private static IWrapperInfo getWrapperInfo(IWrapperManager manager, String name) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getWrapperInfoType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(18, null, e);
            }
        }
        try {
            return (IWrapperInfo) ((CallSite) linked.get()).getTarget().invokeExact(manager, name);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Requested type for the wrapper lookup; the manager is first as receiver and the option text
     * second.
     */
    private static MethodType getWrapperInfoType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = IWrapperManager.class;
        parameters[1] = String.class;
        MethodType type = MethodType.methodType(IWrapperInfo.class, parameters);
        return type;
    }

    /**
     * Cell 19 takes the API object from getCloudAPI2 and returns the manager used by
     * getWrapperInfo.
     */
    private static IWrapperManager getWrapperManager(ICloudAPI api) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getWrapperManagerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(19, null, e);
            }
        }
        try {
            return (IWrapperManager) ((CallSite) linked.get()).getTarget().invokeExact(api);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Requested type for the wrapper manager link.
     */
    private static MethodType getWrapperManagerType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = ICloudAPI.class;
        MethodType type = MethodType.methodType(IWrapperManager.class, parameters);
        return type;
    }

    /**
     * Cell 20 supplies the API object for the wrapper branch and is linked independently of cells
     * 5, 35 and 50.
     */
    private static ICloudAPI getCloudAPI2() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getCloudAPIType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(20, null, e);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 21 turns the wrapper option from getOption2 into the text used as the lookup name.
     */
    private static String getAsString2(OptionMapping option) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getAsStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(option);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 22 reads the wrapper option by the name strings[17].
     */
    private static OptionMapping getOption2(SlashCommandEvent event, String name) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionLookupType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(22, null, e);
            }
        }
        try {
            return (OptionMapping) ((CallSite) linked.get()).getTarget().invokeExact(event, name);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 23 submits the wrapper not-found reply.
     */
    private static void queue2(WebhookMessageAction action) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(23, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 24 wraps the not-found text strings[18] into an action.
     */
    private static WebhookMessageAction sendMessage2(InteractionHook hook, String message) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(24, null, e);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) linked.get()).getTarget().invokeExact(hook, message);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 25 submits the detailed wrapper reply.
     */
    private static void queue3(WebhookMessageAction action) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(25, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 26 creates the action carrying the finished wrapper reply text.
     */
    private static WebhookMessageAction sendMessage3(InteractionHook hook, String message) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(26, null, e);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) linked.get()).getTarget().invokeExact(hook, message);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 27 produces the final wrapper reply text from the builder.
     */
    private static String toString2(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(27, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 28 adds the wrapper suffix strings[20] last.
     */
    private static StringBuilder append2(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(28, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 29 adds the wrapper's string form between prefix and suffix.
     */
    private static StringBuilder append3(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(29, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 30 adds the prefix strings[19] to the fresh builder first.
     */
    private static StringBuilder append4(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(30, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 31 converts the wrapper into its text for append3.
     */
    private static String valueOf2(Object value) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", valueOfType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(31, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 32 tests for the service option strings[21], reached only when the player and wrapper
     * options are both absent.
     */
    private static OptionMapping getOption3(SlashCommandEvent event, String name) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionLookupType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(32, null, e);
            }
        }
        try {
            return (OptionMapping) ((CallSite) linked.get()).getTarget().invokeExact(event, name);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 33 returns the service directly from its manager and the option text; a null result
     * triggers the not-found reply.
     */
    private static ICloudService getService(ICloudServiceManager manager, String name) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getServiceType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(33, null, e);
            }
        }
        try {
            return (ICloudService) ((CallSite) linked.get()).getTarget().invokeExact(manager, name);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Requested type for the service lookup, with the manager in the receiver position.
     */
    private static MethodType getServiceType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = ICloudServiceManager.class;
        parameters[1] = String.class;
        MethodType type = MethodType.methodType(ICloudService.class, parameters);
        return type;
    }

    /**
     * Cell 34 takes the API object from getCloudAPI3 and returns the service manager.
     */
    private static ICloudServiceManager getServiceManager(ICloudAPI api) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getServiceManagerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(34, null, e);
            }
        }
        try {
            return (ICloudServiceManager) ((CallSite) linked.get()).getTarget().invokeExact(api);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Requested type for the service manager link.
     */
    private static MethodType getServiceManagerType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = ICloudAPI.class;
        MethodType type = MethodType.methodType(ICloudServiceManager.class, parameters);
        return type;
    }

    /**
     * Cell 35 supplies the API object for the service branch.
     */
    private static ICloudAPI getCloudAPI3() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getCloudAPIType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(35, null, e);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 36 turns the service option from getOption4 into the lookup text.
     */
    private static String getAsString3(OptionMapping option) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getAsStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(36, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(option);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 37 reads the service option by the name strings[22].
     */
    private static OptionMapping getOption4(SlashCommandEvent event, String name) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionLookupType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(37, null, e);
            }
        }
        try {
            return (OptionMapping) ((CallSite) linked.get()).getTarget().invokeExact(event, name);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 38 submits the service not-found reply.
     */
    private static void queue4(WebhookMessageAction action) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(38, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 39 wraps the not-found text strings[23] into an action.
     */
    private static WebhookMessageAction sendMessage4(InteractionHook hook, String message) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(39, null, e);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) linked.get()).getTarget().invokeExact(hook, message);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 40 submits the detailed service reply.
     */
    private static void queue5(WebhookMessageAction action) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(40, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 41 creates the action for the finished service reply text.
     */
    private static WebhookMessageAction sendMessage5(InteractionHook hook, String message) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(41, null, e);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) linked.get()).getTarget().invokeExact(hook, message);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 42 produces the final service reply text from the builder.
     */
    private static String toString3(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(42, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 43 adds the service suffix strings[25] last.
     */
    private static StringBuilder append5(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(43, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 44 adds the service's string form in the middle.
     */
    private static StringBuilder append6(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(44, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 45 adds the prefix strings[24] to the fresh builder first.
     */
    private static StringBuilder append7(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(45, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 46 converts the service into its text for append6.
     */
    private static String valueOf3(Object value) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", valueOfType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(46, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 47 tests for the group option strings[26], the last option checked before the fallback
     * reply.
     */
    private static OptionMapping getOption5(SlashCommandEvent event, String name) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionLookupType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(47, null, e);
            }
        }
        try {
            return (OptionMapping) ((CallSite) linked.get()).getTarget().invokeExact(event, name);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 48 returns the service group directly from its manager and the option text.
     */
    private static ICloudServiceGroup getServiceGroup(ICloudServiceGroupManager manager, String name) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getServiceGroupType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(48, null, e);
            }
        }
        try {
            return (ICloudServiceGroup) ((CallSite) linked.get()).getTarget().invokeExact(manager, name);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Requested type for the group lookup.
     */
    private static MethodType getServiceGroupType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = ICloudServiceGroupManager.class;
        parameters[1] = String.class;
        MethodType type = MethodType.methodType(ICloudServiceGroup.class, parameters);
        return type;
    }

    /**
     * Cell 49 takes the API object from getCloudAPI4 and returns the group manager.
     */
    private static ICloudServiceGroupManager getServiceGroupManager(ICloudAPI api) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getServiceGroupManagerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(49, null, e);
            }
        }
        try {
            return (ICloudServiceGroupManager) ((CallSite) linked.get()).getTarget().invokeExact(api);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Requested type for the group manager link.
     */
    private static MethodType getServiceGroupManagerType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = ICloudAPI.class;
        MethodType type = MethodType.methodType(ICloudServiceGroupManager.class, parameters);
        return type;
    }

    /**
     * Cell 50 supplies the API object for the group branch.
     */
    private static ICloudAPI getCloudAPI4() {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getCloudAPIType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(50, null, e);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 51 turns the group option from getOption6 into the lookup text.
     */
    private static String getAsString4(OptionMapping option) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getAsStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(51, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(option);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 52 reads the group option by the name strings[27].
     */
    private static OptionMapping getOption6(SlashCommandEvent event, String name) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionLookupType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(52, null, e);
            }
        }
        try {
            return (OptionMapping) ((CallSite) linked.get()).getTarget().invokeExact(event, name);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 53 submits the group not-found reply.
     */
    private static void queue6(WebhookMessageAction action) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(53, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 54 wraps the not-found text strings[28] into an action.
     */
    private static WebhookMessageAction sendMessage6(InteractionHook hook, String message) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(54, null, e);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) linked.get()).getTarget().invokeExact(hook, message);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 55 submits the detailed group reply.
     */
    private static void queue7(WebhookMessageAction action) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(55, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 56 creates the action for the finished group reply text.
     */
    private static WebhookMessageAction sendMessage7(InteractionHook hook, String message) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(56, null, e);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) linked.get()).getTarget().invokeExact(hook, message);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 57 produces the final group reply text from the builder.
     */
    private static String toString4(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(57, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 58 adds the group suffix strings[30] last.
     */
    private static StringBuilder append8(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(58, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 59 adds the group's string form in the middle.
     */
    private static StringBuilder append9(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(59, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 60 adds the prefix strings[29] to the fresh builder first.
     */
    private static StringBuilder append10(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(60, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 61 converts the group into its text for append9.
     */
    private static String valueOf4(Object value) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", valueOfType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(61, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 62 submits the fallback reply sent when no option was found.
     */
    private static void queue8(WebhookMessageAction action) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", queueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(62, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 63 wraps the fallback text strings[31] into an action.
     */
    private static WebhookMessageAction sendMessage8(InteractionHook hook, String message) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(63, null, e);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) linked.get()).getTarget().invokeExact(hook, message);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 64 adds the first option definition to the list built in initSubOptionData; the raw
     * List and Object parameters match addType exactly.
     */
    private static boolean add(List list, Object element) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", addType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(64, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by the four add helpers; the boolean return must be kept so the target type matches,
     * even though initSubOptionData ignores it.
     */
    private static MethodType addType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = List.class;
        parameters[1] = Object.class;
        MethodType type = MethodType.methodType(boolean.class, parameters);
        return type;
    }

    /**
     * Cell 65 supplies the type of the first option definition, taking no arguments.
     */
    private static OptionType getOptionType() {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionTypeType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(65, null, e);
            }
        }
        try {
            return (OptionType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * No parameters, so the target must be static, such as a static getter resolved from a field
     * descriptor that uses linkClasses index 0.
     */
    private static MethodType optionTypeType() {
        Class<?>[] parameters = new Class<?>[0];
        MethodType type = MethodType.methodType(OptionType.class, parameters);
        return type;
    }

    /**
     * Cell 66 adds the second option definition.
     */
    private static boolean add2(List list, Object element) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", addType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(66, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 67 supplies the type of the second option definition.
     */
    private static OptionType getOptionType2() {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionTypeType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(67, null, e);
            }
        }
        try {
            return (OptionType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 68 adds the third option definition.
     */
    private static boolean add3(List list, Object element) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", addType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(68, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 69 supplies the type of the third option definition.
     */
    private static OptionType getOptionType3() {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionTypeType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(69, null, e);
            }
        }
        try {
            return (OptionType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 70 adds the fourth option definition.
     */
    private static boolean add4(List list, Object element) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", addType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(70, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 71 supplies the type of the fourth option definition; it is the highest cell, matching
     * the 72 slots in Linkage.cells.
     */
    private static OptionType getOptionType4() {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", optionTypeType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(71, null, e);
            }
        }
        try {
            return (OptionType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    // Caches each linked call site, or the linkage error it failed with, per cell.
    private static final class Linkage {
        /**
         * The linked CallSite for most cells, or the MethodHandle for cell 1; it is null whenever
         * error is set.
         */
        final Object value;
        /**
         * Non-null when linking failed; get() then throws it instead of returning value.
         */
        final LinkageError error;
        /**
         * One slot per helper, indices 0 to 71. Atomic access lets concurrent first calls race
         * safely, with the first stored entry kept.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(72);

        /**
         * Entries are immutable once built, so a cached success or failure never changes.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores the entry only if the cell is still empty, then returns whatever the cell holds.
         * When two threads link at once, the loser's result is discarded and both use the winner's
         * entry.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error on every call, so a cell that failed once fails in the same
         * way for the rest of the class's life.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks the result before it is cached.
         * arguments[2] is the requested MethodType, so a target typed (ICloudAPI)Object would be
         * rejected when (ICloudAPI)ICloudPlayerManager was asked for.
         */
        static Object makeCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null from bootstrap also fails this test, which is how a swallowed resolution
                // failure becomes a cached error.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Exact equality is required because the helpers call the target with invokeExact;
                // any difference in parameter or return types would otherwise fail only at call
                // time.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                // Errors pass through unwrapped, so a LinkageError thrown by bootstrapHandle keeps
                // its own type when cached.
                throw e;
            } catch (Throwable e) {
                // Checked exceptions and runtime exceptions such as ClassCastException and
                // WrongMethodTypeException are wrapped, and since BootstrapMethodError is a
                // LinkageError the helpers' catch blocks cache it.
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError of the matching kind so it can share the
         * caching path; for example, a NoSuchMethodException becomes a NoSuchMethodError with the
         * same message.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already present as the cause is returned as it is, without a new
            // wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            // IncompatibleClassChangeError is the default; the three tests below replace it for
            // the more specific exception types, and the last match wins.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause chain keeps the underlying reason: the exception's own cause when there is
            // one, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws any Throwable without declaring it. At the call sites T is inferred as
         * RuntimeException, so checked exceptions from call site targets escape unwrapped; the
         * RuntimeException return type lets helpers write "throw pass(e)" even though the method
         * never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }

}
