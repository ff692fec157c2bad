/*
 * Implements a Discord slash subcommand that lists the cloud's services in a selection menu, then
 * reports on and stops each service the user picks. Every library call goes through a private
 * static wrapper that links a call site on first use, caches it in one Linkage cell, and then
 * invokes it with invokeExact; bootstrap resolves those sites from the linkNames table. The static
 * initializer must fill ints, then strings, then linkNames, because the text decoders and every
 * index lookup read ints, and linkNames is copied out of strings. execute builds and sends the
 * menu, while the lambda it registers handles the picks later: it creates one status message on
 * the first pick and edits it for each later one.
 */
package net.galrevik.modules.discord.commands.impl.cloud;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ICloudServiceManager;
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
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.dv8tion.jda.api.interactions.components.Component;
import net.dv8tion.jda.api.interactions.components.selections.SelectOption;
import net.dv8tion.jda.api.interactions.components.selections.SelectionMenu;
import net.dv8tion.jda.api.requests.restaction.MessageAction;
import net.dv8tion.jda.api.requests.restaction.WebhookMessageAction;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;
import net.galrevik.modules.discord.utils.SelectionMenuHelper;

public class CloudStopCommand extends SlashSubCommand {

    /**
     * Linkage descriptors indexed by the number bootstrap parses from its invoked name;
     * initLinkNames fills them from strings[13..39], so they are valid only after the static
     * initializer has run.
     */
    private static String[] linkNames;
    /**
     * Field types that bootstrap indexes with the third descriptor part when the kind marker is
     * longer than two characters; initLinkNames allocates it with ints[0] entries.
     */
    private static Class[] linkTypes;
    /**
     * Decoded texts: entries 0 to 12 are read directly by the command methods and bootstrap, and
     * entries 13 to 39 are copied into linkNames. An entry whose cipher decoder failed holds null.
     */
    private static String[] strings;
    /**
     * Index and constant table read almost everywhere in the class; initInts must run before
     * anything else in the static initializer, including the decoders, which read ints[0], ints[2]
     * and ints[8].
     */
    private static int[] ints;

    /**
     * Base64-decodes obj into UTF-8 text, then XORs each character with the key character at the
     * running index modulo the key length. With a three-character key, the fifth character (index
     * 4) uses key character 4 % 3 = 1. Because the key cycles, the output has exactly as many
     * characters as the decoded text.
     */
    private static String decodeXor(String obj, String key){
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Starting at ints[0], which is 0, pairs the first decoded character with the first key
        // character.
        int keyIndex = ints[0];
        for(char c : obj.toCharArray()){
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(sb);
    }

    /**
     * Builds a DES key from a digest of the UTF-8 key text and decrypts the Base64-decoded obj
     * with it. Any exception is printed and null is returned, so the matching strings slot holds
     * null and later readers see null rather than an exception.
     */
    private static String decryptDes(String obj, String key){
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // Arrays.copyOf cuts a longer digest to ints[8] bytes, which is 8, the DES key length,
            // or pads a shorter one with zeros, so SecretKeySpec receives exactly eight bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(digest.digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts rather than
            // encrypts.
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as decryptDes, except the whole digest is used as key material with no truncation,
     * so the key length equals the digest length. Failures likewise print a trace and yield null.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(digest.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hands the parent slash command to SlashSubCommand; every field of this class is static, so
     * instances carry no state of their own.
     */
    public CloudStopCommand(SlashCommand mainCommand) {
        super(mainCommand);
    }

    @Override
    public boolean isEphemeral() {
        // ints[1] is 1, so the comparison yields true on every call.
        return ints[1] != 0;
    }

    @Override
    public String getName() {
        // Reads strings[0]; it holds whatever decodeXor produced for that slot during class
        // initialization.
        return strings[ints[0]];
    }

    @Override
    public String getDescription() {
        // Reads strings[1], which decodeXor fills in the static initializer.
        return strings[ints[1]];
    }

    @Override
    public List<String> initAliases() {
        // Returns a new empty list on each call, so callers may change the result without
        // affecting later calls.
        return new ArrayList<>();
    }

    @Override
    public List<OptionData> initSubOptionData() {
        // Declares no sub-options; as with initAliases, each call gets a fresh mutable list.
        return new ArrayList<>();
    }

    @Override
    public void execute(User user, InteractionHook hook, SlashCommandEvent event) {
        // The API, its service manager and the list are fetched in this order because each call
        // takes the previous result.
        ICloudAPI cloudAPI = cloudApi();
        ICloudServiceManager serviceManager = serviceManager(cloudAPI);
        List<ICloudService> services = listServices(serviceManager);
        // Reads inside out: createMenu with custom id strings[2], then placeholder strings[3],
        // then setRequiredRange with minimum ints[1] (1) and maximum equal to the list's size.
        // With four services, the range is one to four.
        SelectionMenu.Builder builder = setRequiredRange(setPlaceholder(createMenu(strings[ints[2]]), strings[ints[3]]), ints[1], sizeOf(services));
        // The loop uses the wrapped iterator calls instead of a for-each loop. Each element is
        // cast to ICloudService, so an element of another type throws ClassCastException here.
        Iterator iterator = iterateServices(services);
        while (hasNextService(iterator)) {
            ICloudService cloudService = (ICloudService) nextService(iterator);
            // nameOf supplies the option label and serviceNameOf the option value. The value is
            // what the callback later reads back with selectionValue and passes to findService.
            addOption(builder, nameOf(cloudService), serviceNameOf(cloudService));
        }
        // The lambda does not run here. SelectionMenuHelper receives it together with the built
        // menu, and when it runs it gets a list of selected options, which the loop below walks in
        // order.
        SelectionMenuHelper selectionListener = new SelectionMenuHelper(buildMenu(builder), selections -> {
            // Holds the accumulated status text. Each branch replaces it with a new string built
            // from the previous text, so the message grows by one fragment per selection.
            AtomicReference<String> response = new AtomicReference<>(strings[ints[5]]);
            // Stays null until the first selection sends a message; this null check routes the
            // first pick to a send and every later pick to an edit.
            Message statusMessage = null;
            Iterator selectionIterator = iterateSelections(selections);
            while (hasNextSelection(selectionIterator)) {
                SelectOption selection = (SelectOption) nextSelection(selectionIterator);
                String stopService = selectionValue(selection);
                // The API and manager are fetched again for each selection instead of reusing the
                // ones from execute, so each lookup uses what the manager returns at the time of
                // that pick.
                ICloudServiceManager currentServiceManager = currentServiceManager(currentCloudApi());
                // A null result means no service matched the name; null selects the report-only
                // branch and skips stopping.
                ICloudService selected = findService(currentServiceManager, stopService);
                // Example with picks A (found) and B (not found): A sends the text A followed by
                // strings[7] and then stops A; B edits that same message to the previous text,
                // strings[8], B and strings[9].
                if (Objects.isNull(statusMessage)) {
                    if (Objects.isNull(selected)) {
                        // Builds the name followed by strings[6]. The result of complete is cast
                        // to Message and kept as the message that later selections edit.
                        setContent(response, toText(append(appendLabel(new StringBuilder(), stopService), strings[ints[6]])));
                        statusMessage = (Message) complete(sendMessage(hook, (String) getContent(response)));
                    } else {
                        // The text is the name followed by strings[7]. The status message is sent
                        // before stopService is called, so the report has gone out even if the
                        // stop call throws.
                        replaceContent(response, toStringValue(appendPrefix(appendName(new StringBuilder(), stopService), strings[ints[7]])));
                        statusMessage = (Message) completeAction(sendReply(hook, (String) getContentText(response)));
                        // Calls stopService with a freshly fetched manager and the service found
                        // above; the returned promise is not kept or checked.
                        stopService(stopServiceManager(stopCloudApi()), selected);
                    }
                } else {
                    if (Objects.isNull(selected)) {
                        // Appends, in order, the previous text, strings[8], the name and
                        // strings[9]. The outermost call is applied last, so the nesting lists the
                        // pieces inside out.
                        overwriteContent(response, toStringAlt(appendSuffix(appendSeparator(appendTail(appendOther(new StringBuilder(), (String) getContentValue(response)), strings[ints[8]]), stopService), strings[ints[9]])));
                        // Edits the message sent for the first selection instead of sending a new
                        // one; submit returns nothing, so the edit's outcome is not read here.
                        submit(editMessage(statusMessage, (CharSequence) getContentRef(response)));
                    } else {
                        // Same accumulation as the not-found edit, but with strings[10] and
                        // strings[11] around the name.
                        resetContent(response, toStringLast(appendText4(appendText3(appendText2(appendText(new StringBuilder(), (String) getContentAlt(response)), strings[ints[10]]), stopService), strings[ints[11]])));
                        submitAlt(editMessageAlt(statusMessage, (CharSequence) getContentAlt2(response)));
                        // Stopping follows the edit, which keeps the first-selection order of
                        // report, then stop.
                        stopSelected(selectedServiceManager(selectedCloudApi()), selected);
                    }
                }
            }
        });

        // Sends strings[4] with the menu taken from the helper as its only component, wrapped into
        // a one-element Component array for the varargs parameter; executeWebhook is the final
        // step of execute.
        executeWebhook(addComponents(sendWebhookMessage(hook, strings[ints[4]]), buildSelectionMenu(selectionListener)));
    }

    static {
        // Order matters: the decoders and index reads need ints, and initLinkNames copies from
        // strings, so swapping any two of these calls makes class initialization fail with a
        // NullPointerException.
        initInts();
        initStrings();
        initLinkNames();
    }

    // Resolves a linkage entry (class, member name, descriptor or type index, kind) into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String invokedName, final MethodType invokedType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // invokedName must be the decimal index of a linkNames entry. strings[12] is the
            // separator the entry is split on, and the parts are read at positions ints[0] to
            // ints[3], which are 0 to 3.
            final String[] linkage = CloudStopCommand.linkNames[Integer.parseInt(invokedName)].split(strings[ints[12]]);
            final Class<?> clazz = Class.forName(linkage[ints[0]]);
            final String memberName = linkage[ints[1]];
            MethodHandle handle = null;
            // Only the length of the fourth part matters, not its characters: length 2 means an
            // instance method, 0 or 1 a static method, 3 a getter, 4 a static getter, 5 a setter
            // and anything longer a static setter.
            final int kind = linkage[ints[3]].length();
            if (kind <= ints[2]) {
                // For methods, the third part is a JVM method descriptor. It is resolved with this
                // class's loader, so the cloud and Discord types named in it load through the same
                // loader as this class.
                final MethodType type = MethodType.fromMethodDescriptorString(linkage[ints[2]], CloudStopCommand.class.getClassLoader());
                if (kind == ints[2]) {
                    handle = lookup.findVirtual(clazz, memberName, type);
                } else {
                    handle = lookup.findStatic(clazz, memberName, type);
                }
            } else {
                // For fields, the third part is instead a decimal index into linkTypes that gives
                // the field's type.
                final Class type2 = CloudStopCommand.linkTypes[Integer.parseInt(linkage[ints[2]])];
                if (kind == ints[3]) {
                    handle = lookup.findGetter(clazz, memberName, type2);
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(clazz, memberName, type2);
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(clazz, memberName, type2);
                } else {
                    handle = lookup.findStaticSetter(clazz, memberName, type2);
                }
            }
            // ConstantCallSite fixes the target permanently, so a cell cached in Linkage never
            // needs relinking.
            return new ConstantCallSite(handle);
        }
        catch (Exception e) {
            // Any failure, such as a bad index or an unknown class, prints a trace and returns
            // null. Linkage.site then rejects the null with ClassCastException and wraps that in
            // BootstrapMethodError.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Entries 0 to 12 and 28 to 40 hold their own index, while entries 13 to 27 are a permutation;
     * for example, ints[13] is 27 and ints[14] is 15. Reading ints[k] for k in that range gives a
     * number other than k, and the slot assignments in initStrings and initLinkNames depend on
     * this.
     */
    private static void initInts() {
        CloudStopCommand.ints = new int[41];
        CloudStopCommand.ints[0] = 0;
        CloudStopCommand.ints[1] = 1;
        CloudStopCommand.ints[2] = 2;
        CloudStopCommand.ints[3] = 3;
        CloudStopCommand.ints[4] = 4;
        CloudStopCommand.ints[5] = 5;
        CloudStopCommand.ints[6] = 6;
        CloudStopCommand.ints[7] = 7;
        CloudStopCommand.ints[8] = 8;
        CloudStopCommand.ints[9] = 9;
        CloudStopCommand.ints[10] = 10;
        CloudStopCommand.ints[11] = 11;
        CloudStopCommand.ints[12] = 12;
        // ints[13] = 27 also sets the length of linkNames.
        CloudStopCommand.ints[13] = 27;
        CloudStopCommand.ints[14] = 15;
        CloudStopCommand.ints[15] = 13;
        CloudStopCommand.ints[16] = 19;
        CloudStopCommand.ints[17] = 14;
        CloudStopCommand.ints[18] = 20;
        CloudStopCommand.ints[19] = 16;
        CloudStopCommand.ints[20] = 17;
        CloudStopCommand.ints[21] = 25;
        CloudStopCommand.ints[22] = 18;
        CloudStopCommand.ints[23] = 26;
        CloudStopCommand.ints[24] = 24;
        CloudStopCommand.ints[25] = 21;
        CloudStopCommand.ints[26] = 22;
        CloudStopCommand.ints[27] = 23;
        CloudStopCommand.ints[28] = 28;
        CloudStopCommand.ints[29] = 29;
        CloudStopCommand.ints[30] = 30;
        CloudStopCommand.ints[31] = 31;
        CloudStopCommand.ints[32] = 32;
        CloudStopCommand.ints[33] = 33;
        CloudStopCommand.ints[34] = 34;
        CloudStopCommand.ints[35] = 35;
        CloudStopCommand.ints[36] = 36;
        CloudStopCommand.ints[37] = 37;
        CloudStopCommand.ints[38] = 38;
        CloudStopCommand.ints[39] = 39;
        // ints[40] = 40 sets the length of strings.
        CloudStopCommand.ints[40] = 40;
    }

    private static void initStrings() {
        // Fills every slot of the 40-entry table exactly once: slots 0 to 12 directly, slots 13 to
        // 27 through the permuted ints entries, and 28 to 39 directly. The two cipher decoders
        // leave null on failure, but an exception from decodeXor propagates and fails class
        // initialization.
        CloudStopCommand.strings = new String[CloudStopCommand.ints[40]];
        CloudStopCommand.strings[ints[0]] = decodeXor("", "");
        CloudStopCommand.strings[ints[1]] = decodeXor("", "");
        CloudStopCommand.strings[ints[2]] = decryptDes("", "");
        CloudStopCommand.strings[ints[3]] = decryptDes("", "");
        CloudStopCommand.strings[ints[4]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[5]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[6]] = decodeXor("", "");
        CloudStopCommand.strings[ints[7]] = decodeXor("", "");
        CloudStopCommand.strings[ints[8]] = decodeXor("", "");
        CloudStopCommand.strings[ints[9]] = decodeXor("", "");
        CloudStopCommand.strings[ints[10]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[11]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[12]] = decryptCipher("", "");
        // ints[15] is 13, so this line fills slot 13; the lines that follow fill slots 14 to 27 in
        // no particular order.
        CloudStopCommand.strings[ints[15]] = decodeXor("", "");
        CloudStopCommand.strings[ints[17]] = decryptDes("", "");
        CloudStopCommand.strings[ints[14]] = decryptDes("", "");
        CloudStopCommand.strings[ints[19]] = decryptDes("", "");
        CloudStopCommand.strings[ints[20]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[22]] = decodeXor("", "");
        CloudStopCommand.strings[ints[16]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[18]] = decryptDes("", "");
        CloudStopCommand.strings[ints[25]] = decryptDes("", "");
        CloudStopCommand.strings[ints[26]] = decodeXor("", "");
        CloudStopCommand.strings[ints[27]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[24]] = decodeXor("", "");
        CloudStopCommand.strings[ints[21]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[23]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[13]] = decodeXor("", "");
        CloudStopCommand.strings[ints[28]] = decodeXor("", "");
        CloudStopCommand.strings[ints[29]] = decodeXor("", "");
        CloudStopCommand.strings[ints[30]] = decodeXor("", "");
        CloudStopCommand.strings[ints[31]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[32]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[33]] = decryptDes("", "");
        CloudStopCommand.strings[ints[34]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[35]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[36]] = decodeXor("", "");
        CloudStopCommand.strings[ints[37]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[38]] = decryptCipher("", "");
        CloudStopCommand.strings[ints[39]] = decodeXor("", "");
    }

    private static void initLinkNames() {
        // Copies strings[13..39] into the 27 linkNames slots, filling each slot exactly once; for
        // example, linkNames[ints[14]], which is slot 15, receives strings[ints[15]], which is
        // slot 13. A string's slot is the number bootstrap parses from its invoked name, so moving
        // a line changes which member a call site links to.
        CloudStopCommand.linkNames = new String[CloudStopCommand.ints[13]];
        CloudStopCommand.linkNames[ints[14]] = CloudStopCommand.strings[ints[15]];
        CloudStopCommand.linkNames[ints[16]] = CloudStopCommand.strings[ints[17]];
        CloudStopCommand.linkNames[ints[2]] = CloudStopCommand.strings[ints[14]];
        CloudStopCommand.linkNames[ints[18]] = CloudStopCommand.strings[ints[19]];
        CloudStopCommand.linkNames[ints[17]] = CloudStopCommand.strings[ints[20]];
        CloudStopCommand.linkNames[ints[21]] = CloudStopCommand.strings[ints[22]];
        CloudStopCommand.linkNames[ints[23]] = CloudStopCommand.strings[ints[16]];
        CloudStopCommand.linkNames[ints[3]] = CloudStopCommand.strings[ints[18]];
        CloudStopCommand.linkNames[ints[24]] = CloudStopCommand.strings[ints[25]];
        CloudStopCommand.linkNames[ints[15]] = CloudStopCommand.strings[ints[26]];
        CloudStopCommand.linkNames[ints[8]] = CloudStopCommand.strings[ints[27]];
        CloudStopCommand.linkNames[ints[19]] = CloudStopCommand.strings[ints[24]];
        CloudStopCommand.linkNames[ints[6]] = CloudStopCommand.strings[ints[21]];
        CloudStopCommand.linkNames[ints[7]] = CloudStopCommand.strings[ints[23]];
        CloudStopCommand.linkNames[ints[12]] = CloudStopCommand.strings[ints[13]];
        CloudStopCommand.linkNames[ints[22]] = CloudStopCommand.strings[ints[28]];
        CloudStopCommand.linkNames[ints[10]] = CloudStopCommand.strings[ints[29]];
        CloudStopCommand.linkNames[ints[0]] = CloudStopCommand.strings[ints[30]];
        CloudStopCommand.linkNames[ints[4]] = CloudStopCommand.strings[ints[31]];
        CloudStopCommand.linkNames[ints[5]] = CloudStopCommand.strings[ints[32]];
        CloudStopCommand.linkNames[ints[25]] = CloudStopCommand.strings[ints[33]];
        CloudStopCommand.linkNames[ints[26]] = CloudStopCommand.strings[ints[34]];
        CloudStopCommand.linkNames[ints[11]] = CloudStopCommand.strings[ints[35]];
        CloudStopCommand.linkNames[ints[1]] = CloudStopCommand.strings[ints[36]];
        CloudStopCommand.linkNames[ints[20]] = CloudStopCommand.strings[ints[37]];
        CloudStopCommand.linkNames[ints[9]] = CloudStopCommand.strings[ints[38]];
        CloudStopCommand.linkNames[ints[27]] = CloudStopCommand.strings[ints[39]];
        // linkTypes is allocated here with ints[0] entries, after linkNames; bootstrap's field
        // branch reads from this array.
        CloudStopCommand.linkTypes = new Class[CloudStopCommand.ints[0]];
    }

    /**
     * Lazily links call site cell 0 with type (ICloudServiceManager)List and invokes it on the
     * manager. Every wrapper below shares this pattern: read the cell, link once through
     * bootstrapHandle and Linkage.site if it is empty, cache either the site or the LinkageError,
     * then call getTarget().invokeExact.
     */
    private static List listServices(ICloudServiceManager cloudServiceManager) {
        // A null cell means the site is not linked yet. Two threads may both link it, but the
        // compareAndSet in keep lets only the first store its result, and both then use the stored
        // cell.
        Linkage call = Linkage.cells.get(0);
        if (call == null) {
            try {
                // The lookup is created here, inside this class, so bootstrap gets this class's
                // access rights for the members it resolves.
                call = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listServicesType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call type to match the site's type exactly. The (List)
            // cast and the single ICloudServiceManager argument produce
            // (ICloudServiceManager)List; without the cast the call throws
            // WrongMethodTypeException.
            return (List) ((CallSite) call.get()).getTarget().invokeExact(cloudServiceManager);
        } catch (Throwable t) {
            // pass rethrows whatever the target threw, checked or unchecked, unchanged; the throw
            // keyword here only satisfies the compiler, because pass never returns.
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches in cell 1 a MethodHandle, not a call site, for a static method of this class with
     * bootstrapType's shape. Every other wrapper calls this method to link its own site, so a
     * failure cached here makes each later link attempt fail too.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage call = Linkage.cells.get(1);
        if (call == null) {
            try {
                call = Linkage.keep(1, MethodHandles.lookup().findStatic(CloudStopCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // findStatic reports checked reflective exceptions, which failure maps to the
                // matching LinkageError so they can be cached like the other link errors.
                call = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                call = Linkage.keep(1, null, error);
            }
        }
        // If the cell holds an error, get throws it instead of returning. Inside a wrapper's link
        // block that error is a LinkageError, so the wrapper caches it in its own cell as well.
        return (MethodHandle) call.get();
    }

    /**
     * The shape is (Lookup, String, MethodType) returning CallSite, matching bootstrap's parameter
     * list; Linkage.site supplies the arguments in that order.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type the cell-0 site must have; Linkage.site compares it with the linked target's type.
     */
    private static MethodType listServicesType() {
        Class<?>[] parameters = {ICloudServiceManager.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 2, type (ICloudAPI)ICloudServiceManager; execute passes it the API obtained from
     * cloudApi.
     */
    private static ICloudServiceManager serviceManager(ICloudAPI cloudAPI) {
        Linkage call = Linkage.cells.get(2);
        if (call == null) {
            try {
                call = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceManagerType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ICloudServiceManager) ((CallSite) call.get()).getTarget().invokeExact(cloudAPI);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by the four manager wrappers in cells 2, 20, 37 and 60.
     */
    private static MethodType serviceManagerType() {
        Class<?>[] parameters = {ICloudAPI.class};
        return MethodType.methodType(ICloudServiceManager.class, parameters);
    }

    /**
     * Cell 3 is a no-argument site returning ICloudAPI, so invokeExact is called with no arguments
     * to match.
     */
    private static ICloudAPI cloudApi() {
        Linkage call = Linkage.cells.get(3);
        if (call == null) {
            try {
                call = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudApiType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(3, null, error);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) call.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Empty parameter list, shared by the API wrappers in cells 3, 21, 38 and 61.
     */
    private static MethodType cloudApiType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ICloudAPI.class, parameters);
    }

    /**
     * Cell 4. min and max are passed as primitive ints, so the type must use int.class rather than
     * Integer for invokeExact to match.
     */
    private static SelectionMenu.Builder setRequiredRange(SelectionMenu.Builder builder, int min, int max) {
        Linkage call = Linkage.cells.get(4);
        if (call == null) {
            try {
                call = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setRequiredRangeType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(4, null, error);
            }
        }
        try {
            return (SelectionMenu.Builder) ((CallSite) call.get()).getTarget().invokeExact(builder, min, max);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The builder comes first, then the two ints in the order min, max, the order execute passes
     * them.
     */
    private static MethodType setRequiredRangeType() {
        Class<?>[] parameters = {SelectionMenu.Builder.class, int.class, int.class};
        return MethodType.methodType(SelectionMenu.Builder.class, parameters);
    }

    /**
     * Cell 5, type (SelectionMenu.Builder, String)SelectionMenu.Builder; execute passes the
     * returned builder on to setRequiredRange.
     */
    private static SelectionMenu.Builder setPlaceholder(SelectionMenu.Builder builder, String placeholder) {
        Linkage call = Linkage.cells.get(5);
        if (call == null) {
            try {
                call = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setPlaceholderType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(5, null, error);
            }
        }
        try {
            return (SelectionMenu.Builder) ((CallSite) call.get()).getTarget().invokeExact(builder, placeholder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType setPlaceholderType() {
        Class<?>[] parameters = {SelectionMenu.Builder.class, String.class};
        return MethodType.methodType(SelectionMenu.Builder.class, parameters);
    }

    /**
     * Cell 6; execute calls it with strings[2] and starts the builder chain with its result.
     */
    private static SelectionMenu.Builder createMenu(String customId) {
        Linkage call = Linkage.cells.get(6);
        if (call == null) {
            try {
                call = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createMenuType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(6, null, error);
            }
        }
        try {
            return (SelectionMenu.Builder) ((CallSite) call.get()).getTarget().invokeExact(customId);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType createMenuType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(SelectionMenu.Builder.class, parameters);
    }

    /**
     * Cell 7. The cast to primitive int matches the int return in sizeOfType, and execute uses the
     * result as the menu's maximum.
     */
    private static int sizeOf(List list) {
        Linkage call = Linkage.cells.get(7);
        if (call == null) {
            try {
                call = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sizeOfType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(7, null, error);
            }
        }
        try {
            return (int) ((CallSite) call.get()).getTarget().invokeExact(list);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType sizeOfType() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 8, type (List)Iterator. Cell 15 uses the same type, but each cell links on its own, so
     * the two may resolve to different members.
     */
    private static Iterator iterateServices(List list) {
        Linkage call = Linkage.cells.get(8);
        if (call == null) {
            try {
                call = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) call.get()).getTarget().invokeExact(list);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by iterateServices and iterateSelections.
     */
    private static MethodType iteratorType() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Cell 9; returns a primitive boolean, which the loop in execute tests before each
     * nextService.
     */
    private static boolean hasNextService(Iterator iterator) {
        Linkage call = Linkage.cells.get(9);
        if (call == null) {
            try {
                call = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) call.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType hasNextType() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 10. The result is typed Object, so execute casts it to ICloudService after the call.
     */
    private static Object nextService(Iterator iterator) {
        Linkage call = Linkage.cells.get(10);
        if (call == null) {
            try {
                call = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(10, null, error);
            }
        }
        try {
            // The (Object) cast is needed even though the method returns Object, because
            // invokeExact takes the cast as the expected return type.
            return (Object) ((CallSite) call.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType nextType() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 11; execute discards the returned builder and keeps using its own reference.
     */
    private static SelectionMenu.Builder addOption(SelectionMenu.Builder builder, String label, String value) {
        Linkage call = Linkage.cells.get(11);
        if (call == null) {
            try {
                call = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addOptionType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(11, null, error);
            }
        }
        try {
            return (SelectionMenu.Builder) ((CallSite) call.get()).getTarget().invokeExact(builder, label, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType addOptionType() {
        Class<?>[] parameters = {SelectionMenu.Builder.class, String.class, String.class};
        return MethodType.methodType(SelectionMenu.Builder.class, parameters);
    }

    /**
     * Cell 12; execute uses its result as the option label.
     */
    private static String nameOf(ICloudService cloudService) {
        Linkage call = Linkage.cells.get(12);
        if (call == null) {
            try {
                call = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) call.get()).getTarget().invokeExact(cloudService);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Used by nameOf and serviceNameOf; the two wrappers share this type but link separate cells,
     * 12 and 13.
     */
    private static MethodType serviceNameType() {
        Class<?>[] parameters = {ICloudService.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 13; gives the option value that later selections carry back to findService.
     */
    private static String serviceNameOf(ICloudService cloudService) {
        Linkage call = Linkage.cells.get(13);
        if (call == null) {
            try {
                call = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) call.get()).getTarget().invokeExact(cloudService);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 14; execute calls it only after the loop has added every option, so the built menu
     * holds all listed services.
     */
    private static SelectionMenu buildMenu(SelectionMenu.Builder builder) {
        Linkage call = Linkage.cells.get(14);
        if (call == null) {
            try {
                call = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildMenuType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(14, null, error);
            }
        }
        try {
            return (SelectionMenu) ((CallSite) call.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType buildMenuType() {
        Class<?>[] parameters = {SelectionMenu.Builder.class};
        return MethodType.methodType(SelectionMenu.class, parameters);
    }

    /**
     * Cell 15; walks the list of selections handed to the callback.
     */
    private static Iterator iterateSelections(List list) {
        Linkage call = Linkage.cells.get(15);
        if (call == null) {
            try {
                call = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) call.get()).getTarget().invokeExact(list);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16, with the same type as cell 9.
     */
    private static boolean hasNextSelection(Iterator iterator) {
        Linkage call = Linkage.cells.get(16);
        if (call == null) {
            try {
                call = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(16, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) call.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17; the callback casts its result to SelectOption.
     */
    private static Object nextSelection(Iterator iterator) {
        Linkage call = Linkage.cells.get(17);
        if (call == null) {
            try {
                call = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(17, null, error);
            }
        }
        try {
            return (Object) ((CallSite) call.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18; returns the option's value string, which the callback treats as a service name.
     */
    private static String selectionValue(SelectOption selectOption) {
        Linkage call = Linkage.cells.get(18);
        if (call == null) {
            try {
                call = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selectionValueType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) call.get()).getTarget().invokeExact(selectOption);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType selectionValueType() {
        Class<?>[] parameters = {SelectOption.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 19, type (ICloudServiceManager, String)ICloudService; a null result routes the callback
     * to the report-only branches.
     */
    private static ICloudService findService(ICloudServiceManager cloudServiceManager, String serviceName) {
        Linkage call = Linkage.cells.get(19);
        if (call == null) {
            try {
                call = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", findServiceType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(19, null, error);
            }
        }
        try {
            return (ICloudService) ((CallSite) call.get()).getTarget().invokeExact(cloudServiceManager, serviceName);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType findServiceType() {
        Class<?>[] parameters = {ICloudServiceManager.class, String.class};
        return MethodType.methodType(ICloudService.class, parameters);
    }

    /**
     * Cell 20; it is used only inside the callback, so it may link long after the cells used by
     * execute.
     */
    private static ICloudServiceManager currentServiceManager(ICloudAPI cloudAPI) {
        Linkage call = Linkage.cells.get(20);
        if (call == null) {
            try {
                call = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceManagerType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(20, null, error);
            }
        }
        try {
            return (ICloudServiceManager) ((CallSite) call.get()).getTarget().invokeExact(cloudAPI);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21; called first for each selection, before cell 20.
     */
    private static ICloudAPI currentCloudApi() {
        Linkage call = Linkage.cells.get(21);
        if (call == null) {
            try {
                call = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudApiType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(21, null, error);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) call.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22, type (AtomicReference, Object)void. The call is a plain statement without a cast,
     * so invokeExact treats it as returning void, matching setContentType.
     */
    private static void setContent(AtomicReference reference, Object value) {
        Linkage call = Linkage.cells.get(22);
        if (call == null) {
            try {
                call = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setContentType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) call.get()).getTarget().invokeExact(reference, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by the four content setters in cells 22, 29, 39 and 49.
     */
    private static MethodType setContentType() {
        Class<?>[] parameters = {AtomicReference.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 23; turns the builder from the first-selection not-found branch into the message text.
     */
    private static String toText(StringBuilder builder) {
        Linkage call = Linkage.cells.get(23);
        if (call == null) {
            try {
                call = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) call.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by the four builder-to-text wrappers in cells 23, 30, 40 and 50.
     */
    private static MethodType toStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 24; in the first-selection not-found text it appends strings[6] after the name.
     */
    private static StringBuilder append(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(24);
        if (call == null) {
            try {
                call = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(24, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by all twelve append wrappers. Because each takes a String, the callback casts the
     * stored content from Object to String before passing it in.
     */
    private static MethodType appendType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 25; applied first, to the empty builder, with the service name.
     */
    private static StringBuilder appendLabel(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(25);
        if (call == null) {
            try {
                call = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 26, type (WebhookMessageAction)Object. The callback casts its result to Message, so the
     * cast fails unless the linked target yields a Message.
     */
    private static Object complete(WebhookMessageAction action) {
        Linkage call = Linkage.cells.get(26);
        if (call == null) {
            try {
                call = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", completeType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(26, null, error);
            }
        }
        try {
            return (Object) ((CallSite) call.get()).getTarget().invokeExact(action);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 26 and 33.
     */
    private static MethodType completeType() {
        Class<?>[] parameters = {WebhookMessageAction.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 27, type (InteractionHook, String)WebhookMessageAction; the callback uses it to send
     * the first not-found text.
     */
    private static WebhookMessageAction sendMessage(InteractionHook hook, String content) {
        Linkage call = Linkage.cells.get(27);
        if (call == null) {
            try {
                call = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(27, null, error);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) call.get()).getTarget().invokeExact(hook, content);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by the three hook send wrappers in cells 27, 34 and 62.
     */
    private static MethodType sendMessageType() {
        Class<?>[] parameters = {InteractionHook.class, String.class};
        return MethodType.methodType(WebhookMessageAction.class, parameters);
    }

    /**
     * Cell 28, type (AtomicReference)Object; the callback casts its result to String for
     * sendMessage.
     */
    private static Object getContent(AtomicReference reference) {
        Linkage call = Linkage.cells.get(28);
        if (call == null) {
            try {
                call = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getContentType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Object) ((CallSite) call.get()).getTarget().invokeExact(reference);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by the six content readers in cells 28, 35, 45, 48, 55 and 58.
     */
    private static MethodType getContentType() {
        Class<?>[] parameters = {AtomicReference.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 29; stores the text for a first selection whose service was found.
     */
    private static void replaceContent(AtomicReference reference, Object value) {
        Linkage call = Linkage.cells.get(29);
        if (call == null) {
            try {
                call = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setContentType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite) call.get()).getTarget().invokeExact(reference, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30; turns the found-branch builder into text before replaceContent stores it.
     */
    private static String toStringValue(StringBuilder builder) {
        Linkage call = Linkage.cells.get(30);
        if (call == null) {
            try {
                call = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) call.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 31; appends strings[7] after the name.
     */
    private static StringBuilder appendPrefix(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(31);
        if (call == null) {
            try {
                call = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 32; the first append to the empty builder in the found branch.
     */
    private static StringBuilder appendName(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(32);
        if (call == null) {
            try {
                call = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 33; its result is cast to Message and becomes the status message.
     */
    private static Object completeAction(WebhookMessageAction action) {
        Linkage call = Linkage.cells.get(33);
        if (call == null) {
            try {
                call = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", completeType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(33, null, error);
            }
        }
        try {
            return (Object) ((CallSite) call.get()).getTarget().invokeExact(action);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 34; sends the first found text.
     */
    private static WebhookMessageAction sendReply(InteractionHook hook, String content) {
        Linkage call = Linkage.cells.get(34);
        if (call == null) {
            try {
                call = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(34, null, error);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) call.get()).getTarget().invokeExact(hook, content);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 35; read right after replaceContent, so it returns the text just stored.
     */
    private static Object getContentText(AtomicReference reference) {
        Linkage call = Linkage.cells.get(35);
        if (call == null) {
            try {
                call = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getContentType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(35, null, error);
            }
        }
        try {
            return (Object) ((CallSite) call.get()).getTarget().invokeExact(reference);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 36, type (ICloudServiceManager, ICloudService)ICommunicationPromise; the callback calls
     * it only after the first status message has been sent.
     */
    private static ICommunicationPromise stopService(ICloudServiceManager cloudServiceManager, ICloudService cloudService) {
        Linkage call = Linkage.cells.get(36);
        if (call == null) {
            try {
                call = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stopServiceType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(36, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) call.get()).getTarget().invokeExact(cloudServiceManager, cloudService);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by stopService and stopSelected.
     */
    private static MethodType stopServiceType() {
        Class<?>[] parameters = {ICloudServiceManager.class, ICloudService.class};
        return MethodType.methodType(ICommunicationPromise.class, parameters);
    }

    /**
     * Cell 37; supplies the manager for the first-selection stop.
     */
    private static ICloudServiceManager stopServiceManager(ICloudAPI cloudAPI) {
        Linkage call = Linkage.cells.get(37);
        if (call == null) {
            try {
                call = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceManagerType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(37, null, error);
            }
        }
        try {
            return (ICloudServiceManager) ((CallSite) call.get()).getTarget().invokeExact(cloudAPI);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 38; fetched again at stop time rather than reusing the API from the lookup.
     */
    private static ICloudAPI stopCloudApi() {
        Linkage call = Linkage.cells.get(38);
        if (call == null) {
            try {
                call = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudApiType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(38, null, error);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) call.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 39; stores the edited not-found text.
     */
    private static void overwriteContent(AtomicReference reference, Object value) {
        Linkage call = Linkage.cells.get(39);
        if (call == null) {
            try {
                call = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setContentType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) call.get()).getTarget().invokeExact(reference, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 40; converts the not-found edit builder into text.
     */
    private static String toStringAlt(StringBuilder builder) {
        Linkage call = Linkage.cells.get(40);
        if (call == null) {
            try {
                call = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) call.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 41; the outermost append, adding strings[9] last.
     */
    private static StringBuilder appendSuffix(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(41);
        if (call == null) {
            try {
                call = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(41, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 42; adds the service name after strings[8].
     */
    private static StringBuilder appendSeparator(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(42);
        if (call == null) {
            try {
                call = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(42, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 43; adds strings[8] after the previous text.
     */
    private static StringBuilder appendTail(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(43);
        if (call == null) {
            try {
                call = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(43, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 44; the innermost append, copying the previous status text into a new builder.
     */
    private static StringBuilder appendOther(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(44);
        if (call == null) {
            try {
                call = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(44, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 45; reads the previous text before the new one is stored, so the edit keeps all earlier
     * fragments.
     */
    private static Object getContentValue(AtomicReference reference) {
        Linkage call = Linkage.cells.get(45);
        if (call == null) {
            try {
                call = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getContentType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(45, null, error);
            }
        }
        try {
            return (Object) ((CallSite) call.get()).getTarget().invokeExact(reference);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 46, type (MessageAction)void; the callback passes the edit action straight in.
     */
    private static void submit(MessageAction action) {
        Linkage call = Linkage.cells.get(46);
        if (call == null) {
            try {
                call = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", submitType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(46, null, error);
            }
        }
        try {
            ((CallSite) call.get()).getTarget().invokeExact(action);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by submit and submitAlt.
     */
    private static MethodType submitType() {
        Class<?>[] parameters = {MessageAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 47. It takes a CharSequence, not a String, so the callback casts the content to
     * CharSequence to match editMessageType.
     */
    private static MessageAction editMessage(Message message, CharSequence content) {
        Linkage call = Linkage.cells.get(47);
        if (call == null) {
            try {
                call = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", editMessageType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(47, null, error);
            }
        }
        try {
            return (MessageAction) ((CallSite) call.get()).getTarget().invokeExact(message, content);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by the two edit wrappers in cells 47 and 57.
     */
    private static MethodType editMessageType() {
        Class<?>[] parameters = {Message.class, CharSequence.class};
        return MethodType.methodType(MessageAction.class, parameters);
    }

    /**
     * Cell 48; read after overwriteContent, so it returns the new text.
     */
    private static Object getContentRef(AtomicReference reference) {
        Linkage call = Linkage.cells.get(48);
        if (call == null) {
            try {
                call = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getContentType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(48, null, error);
            }
        }
        try {
            return (Object) ((CallSite) call.get()).getTarget().invokeExact(reference);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 49; stores the edited found text.
     */
    private static void resetContent(AtomicReference reference, Object value) {
        Linkage call = Linkage.cells.get(49);
        if (call == null) {
            try {
                call = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setContentType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(49, null, error);
            }
        }
        try {
            ((CallSite) call.get()).getTarget().invokeExact(reference, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 50; converts the found edit builder into text.
     */
    private static String toStringLast(StringBuilder builder) {
        Linkage call = Linkage.cells.get(50);
        if (call == null) {
            try {
                call = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) call.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 51; the outermost append, adding strings[11].
     */
    private static StringBuilder appendText4(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(51);
        if (call == null) {
            try {
                call = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(51, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 52; adds the service name.
     */
    private static StringBuilder appendText3(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(52);
        if (call == null) {
            try {
                call = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(52, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 53; adds strings[10] after the previous text.
     */
    private static StringBuilder appendText2(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(53);
        if (call == null) {
            try {
                call = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(53, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 54; the innermost append of the previous text.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        Linkage call = Linkage.cells.get(54);
        if (call == null) {
            try {
                call = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(54, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) call.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 55; read inside the builder chain before resetContent stores the result.
     */
    private static Object getContentAlt(AtomicReference reference) {
        Linkage call = Linkage.cells.get(55);
        if (call == null) {
            try {
                call = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getContentType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(55, null, error);
            }
        }
        try {
            return (Object) ((CallSite) call.get()).getTarget().invokeExact(reference);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 56; submits the edit for a later selection whose service was found.
     */
    private static void submitAlt(MessageAction action) {
        Linkage call = Linkage.cells.get(56);
        if (call == null) {
            try {
                call = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", submitType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(56, null, error);
            }
        }
        try {
            ((CallSite) call.get()).getTarget().invokeExact(action);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 57; builds that edit from the status message and the new text.
     */
    private static MessageAction editMessageAlt(Message message, CharSequence content) {
        Linkage call = Linkage.cells.get(57);
        if (call == null) {
            try {
                call = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", editMessageType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(57, null, error);
            }
        }
        try {
            return (MessageAction) ((CallSite) call.get()).getTarget().invokeExact(message, content);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 58; read after resetContent, so the edit uses the new text.
     */
    private static Object getContentAlt2(AtomicReference reference) {
        Linkage call = Linkage.cells.get(58);
        if (call == null) {
            try {
                call = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getContentType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(58, null, error);
            }
        }
        try {
            return (Object) ((CallSite) call.get()).getTarget().invokeExact(reference);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 59; the stop call for found services after the first selection, made once the edit has
     * been submitted.
     */
    private static ICommunicationPromise stopSelected(ICloudServiceManager cloudServiceManager, ICloudService cloudService) {
        Linkage call = Linkage.cells.get(59);
        if (call == null) {
            try {
                call = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stopServiceType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(59, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) call.get()).getTarget().invokeExact(cloudServiceManager, cloudService);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 60; supplies the manager for stops after the first selection.
     */
    private static ICloudServiceManager selectedServiceManager(ICloudAPI cloudAPI) {
        Linkage call = Linkage.cells.get(60);
        if (call == null) {
            try {
                call = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceManagerType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(60, null, error);
            }
        }
        try {
            return (ICloudServiceManager) ((CallSite) call.get()).getTarget().invokeExact(cloudAPI);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 61; fetched again just before stopSelected.
     */
    private static ICloudAPI selectedCloudApi() {
        Linkage call = Linkage.cells.get(61);
        if (call == null) {
            try {
                call = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudApiType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(61, null, error);
            }
        }
        try {
            return (ICloudAPI) ((CallSite) call.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 62; sends the menu message with strings[4] as its text.
     */
    private static WebhookMessageAction sendWebhookMessage(InteractionHook hook, String content) {
        Linkage call = Linkage.cells.get(62);
        if (call == null) {
            try {
                call = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(62, null, error);
            }
        }
        try {
            return (WebhookMessageAction) ((CallSite) call.get()).getTarget().invokeExact(hook, content);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 63, type (SelectionMenuHelper)SelectionMenu; supplies the component that execute
     * attaches to the reply.
     */
    private static SelectionMenu buildSelectionMenu(SelectionMenuHelper helper) {
        Linkage call = Linkage.cells.get(63);
        if (call == null) {
            try {
                call = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildSelectionMenuType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(63, null, error);
            }
        }
        try {
            return (SelectionMenu) ((CallSite) call.get()).getTarget().invokeExact(helper);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType buildSelectionMenuType() {
        Class<?>[] parameters = {SelectionMenuHelper.class};
        return MethodType.methodType(SelectionMenu.class, parameters);
    }

    /**
     * Cell 64, type (WebhookMessageAction)void; the last call in execute.
     */
    private static void executeWebhook(WebhookMessageAction action) {
        Linkage call = Linkage.cells.get(64);
        if (call == null) {
            try {
                call = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executeWebhookType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(64, null, error);
            }
        }
        try {
            ((CallSite) call.get()).getTarget().invokeExact(action);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType executeWebhookType() {
        Class<?>[] parameters = {WebhookMessageAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 65, the last of the 66 cells. The components arrive as a Component array, so the site's
     * type uses Component[].class.
     */
    private static WebhookMessageAction addComponents(WebhookMessageAction action, Component... components) {
        Linkage call = Linkage.cells.get(65);
        if (call == null) {
            try {
                call = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addComponentsType()), null);
            } catch (LinkageError error) {
                call = Linkage.keep(65, null, error);
            }
        }
        try {
            // The array is passed whole, not spread, because addComponentsType declares a single
            // Component[] parameter.
            return (WebhookMessageAction) ((CallSite) call.get()).getTarget().invokeExact(action, components);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType addComponentsType() {
        Class<?>[] parameters = {WebhookMessageAction.class, Component[].class};
        return MethodType.methodType(WebhookMessageAction.class, parameters);
    }

    // Holds one linked call site (or the error raised while linking it) per cell.
    private static final class Linkage
    {
        /**
         * One slot per wrapper, indexed 0 to 65. A new wrapper needs its own unused index, and one
         * past 65 needs a larger array, or get throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(66);
        /**
         * The linked object, or null when error is set; in every cell except cell 1 it is a
         * CallSite, while cell 1 holds a MethodHandle.
         */
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet stores only into an empty slot, so the first result for a cell wins
            // and later or racing callers get that same entry back. A failure stored first stays
            // for the life of the class.
            cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return cells.get(n);
        }
        
        Object get() {
            // Throws the stored error each time, so a cell that failed to link fails the same way
            // on every later call.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // Calls the bootstrap handle with array as its arguments, which callers pass as
                // lookup, name and type, in that order.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the requested MethodType. A linked target of any other type is
                // rejected here rather than at the first invokeExact.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Requires a handle with at least two parameters whose first is a Lookup. The
                // handle's result is then passed through an identity handle for the class in
                // array[2], which casts it to that class.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // Turns a reflective lookup failure into a LinkageError. An existing LinkageError
            // cause is returned as is; otherwise the exception type picks IllegalAccessError,
            // NoSuchMethodError or NoSuchFieldError, and any other type gets
            // IncompatibleClassChangeError.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(ex.getMessage());
            }
            // The original cause, or the exception itself when it has none, is kept as the cause,
            // so the stack trace still shows the reflective failure.
            initCause.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return initCause;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The unchecked cast to T lets a checked Throwable escape without a throws clause. T
            // is inferred as an unchecked type at each call, so callers can write throw
            // Linkage.pass(t) and the compiler accepts it.
            throw (T)t;
        }
    }
}
