/*
 * Implements a slash subcommand that shows a selection menu built from the cloud's service group
 * list, then a second menu of fixed choices, and then, for each group picked in the first menu,
 * looks the group up by name and invokes a call on the group manager with that group as many times
 * as the second choice yields. The method calls in execute, apart from constructors, go through
 * private site$N wrappers. Each wrapper links once through a static bootstrap-shaped method,
 * caches the CallSite or the LinkageError in the shared Linkage.cells array, and then calls the
 * target with invokeExact. linkCallSite resolves the link entries held in linkNames. The
 * subcommand's name, description and permission, the menu and reply texts, and the link entries
 * all come from the strings table. The static initializer fills that table by decoding, so
 * initConstants, initStrings and initLinkNames must run in that order.
 */
package net.galrevik.modules.discord.commands.impl.cloud;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroupManager;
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

/**
 * Subcommand attached to the parent SlashCommand given to the constructor; it takes no options and
 * no aliases and does all its work through the two chained selection menus built in execute.
 */
public class CloudStartCommand extends SlashSubCommand {

    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, and XORs each character with the
     * key character at the same position, wrapping around the key. The start offset is
     * constants[0], which is 0, so with a three-character key the characters at positions 0, 1, 2,
     * 3 use key characters 0, 1, 2, 0. Because it reads constants, it can only run after
     * initConstants.
     */
    private static String decodeXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = constants[0];
        for (char c : string.toCharArray()) {
            // The XOR of two chars is an int; the cast keeps its low 16 bits, so every result is a
            // single UTF-16 unit.
            sb.append((char)(c ^ keyChars[index % keyChars.length]));
            ++index;
        }
        return String.valueOf(sb);
    }

    static {
        initConstants();
        initStrings();
        // Must follow initStrings because every link entry is a copy of strings[33] through
        // strings[62].
        initLinkNames();
    }

    /**
     * These static fields have no initializers, so the values set by the static block above
     * remain; adding "= null" or similar here would run after that block and wipe them.
     */
    private static String[] linkNames;
    /**
     * Field types for the getter and setter branches of linkCallSite, indexed by the number in the
     * third part of a link entry.
     */
    private static Class<?>[] classTable;
    /**
     * 63 entries: 0 to 31 feed the getters and execute, 32 is the separator linkCallSite splits
     * on, and 33 to 62 become linkNames.
     */
    private static String[] strings;
    /**
     * Holds constants[i] == i for i from 0 to 63; code indexes this table in place of integer
     * literals, e.g. constants[2] as the cipher mode and constants[1] as a count.
     */
    private static int[] constants;

    /**
     * constants[1] is 1 after initialization, so this always returns true.
     */
    @Override
    public boolean isEphemeral() {
        return constants[1] != 0;
    }

    /**
     * Permission text is strings[2], decoded in initStrings.
     */
    @Override
    public String getPermission() {
        return strings[2];
    }

    /**
     * Returns a new empty list on each call, so callers may modify it without affecting later
     * calls.
     */
    @Override
    public List<String> initAliases() {
        return new ArrayList<>();
    }

    /**
     * Sets each of the 64 entries to its own index; decodeXor, decryptDes, the menus and
     * linkCallSite depend on these values.
     */
    private static void initConstants() {
        constants = new int[64];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 9;
        constants[10] = 10;
        constants[11] = 11;
        constants[12] = 12;
        constants[13] = 13;
        constants[14] = 14;
        constants[15] = 15;
        constants[16] = 16;
        constants[17] = 17;
        constants[18] = 18;
        constants[19] = 19;
        constants[20] = 20;
        constants[21] = 21;
        constants[22] = 22;
        constants[23] = 23;
        constants[24] = 24;
        constants[25] = 25;
        constants[26] = 26;
        constants[27] = 27;
        constants[28] = 28;
        constants[29] = 29;
        constants[30] = 30;
        constants[31] = 31;
        constants[32] = 32;
        constants[33] = 33;
        constants[34] = 34;
        constants[35] = 35;
        constants[36] = 36;
        constants[37] = 37;
        constants[38] = 38;
        constants[39] = 39;
        constants[40] = 40;
        constants[41] = 41;
        constants[42] = 42;
        constants[43] = 43;
        constants[44] = 44;
        constants[45] = 45;
        constants[46] = 46;
        constants[47] = 47;
        constants[48] = 48;
        constants[49] = 49;
        constants[50] = 50;
        constants[51] = 51;
        constants[52] = 52;
        constants[53] = 53;
        constants[54] = 54;
        constants[55] = 55;
        constants[56] = 56;
        constants[57] = 57;
        constants[58] = 58;
        constants[59] = 59;
        constants[60] = 60;
        constants[61] = 61;
        constants[62] = 62;
        constants[63] = 63;
    }

    /**
     * Each entry comes from one of three decoders; decryptDes and decryptHashed return null on any
     * failure, so an entry can be null after this runs.
     */
    private static void initStrings() {
        // Indexes 0 to 62 are all assigned below, one call each.
        strings = new String[63];
        strings[0] = decodeXor("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decodeXor("", "");
        strings[3] = decodeXor("", "");
        strings[4] = decryptHashed("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decodeXor("", "");
        strings[7] = decryptHashed("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptHashed("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decryptHashed("", "");
        strings[12] = decodeXor("", "");
        strings[13] = decryptHashed("", "");
        strings[14] = decryptHashed("", "");
        strings[15] = decryptDes("", "");
        strings[16] = decryptHashed("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptDes("", "");
        strings[20] = decodeXor("", "");
        strings[21] = decodeXor("", "");
        strings[22] = decryptHashed("", "");
        strings[23] = decodeXor("", "");
        strings[24] = decodeXor("", "");
        strings[25] = decryptHashed("", "");
        strings[26] = decryptDes("", "");
        strings[27] = decryptDes("", "");
        strings[28] = decodeXor("", "");
        strings[29] = decryptDes("", "");
        strings[30] = decryptHashed("", "");
        strings[31] = decryptHashed("", "");
        strings[32] = decryptDes("", "");
        strings[33] = decryptDes("", "");
        strings[34] = decryptDes("", "");
        strings[35] = decodeXor("", "");
        strings[36] = decodeXor("", "");
        strings[37] = decodeXor("", "");
        strings[38] = decryptDes("", "");
        strings[39] = decodeXor("", "");
        strings[40] = decryptDes("", "");
        strings[41] = decodeXor("", "");
        strings[42] = decodeXor("", "");
        strings[43] = decryptDes("", "");
        strings[44] = decryptDes("", "");
        strings[45] = decodeXor("", "");
        strings[46] = decryptDes("", "");
        strings[47] = decryptHashed("", "");
        strings[48] = decryptHashed("", "");
        strings[49] = decodeXor("", "");
        strings[50] = decodeXor("", "");
        strings[51] = decryptDes("", "");
        strings[52] = decryptHashed("", "");
        strings[53] = decryptHashed("", "");
        strings[54] = decodeXor("", "");
        strings[55] = decodeXor("", "");
        strings[56] = decryptHashed("", "");
        strings[57] = decryptHashed("", "");
        strings[58] = decodeXor("", "");
        strings[59] = decryptDes("", "");
        strings[60] = decodeXor("", "");
        strings[61] = decodeXor("", "");
        strings[62] = decodeXor("", "");
    }

    /**
     * Fills all 30 slots, each exactly once, in the listed order; a slot's index is the decimal
     * number linkCallSite receives as its name argument.
     */
    private static void initLinkNames() {
        linkNames = new String[30];
        linkNames[9] = strings[33];
        linkNames[22] = strings[34];
        linkNames[25] = strings[35];
        linkNames[3] = strings[36];
        linkNames[28] = strings[37];
        linkNames[20] = strings[38];
        linkNames[11] = strings[39];
        linkNames[14] = strings[40];
        linkNames[15] = strings[41];
        linkNames[26] = strings[42];
        linkNames[21] = strings[43];
        linkNames[23] = strings[44];
        linkNames[13] = strings[45];
        linkNames[12] = strings[46];
        linkNames[27] = strings[47];
        linkNames[0] = strings[48];
        linkNames[29] = strings[49];
        linkNames[10] = strings[50];
        linkNames[7] = strings[51];
        linkNames[1] = strings[52];
        linkNames[4] = strings[53];
        linkNames[2] = strings[54];
        linkNames[5] = strings[55];
        linkNames[6] = strings[56];
        linkNames[19] = strings[57];
        linkNames[24] = strings[58];
        linkNames[16] = strings[59];
        linkNames[8] = strings[60];
        linkNames[18] = strings[61];
        linkNames[17] = strings[62];
        // classTable ends up with length 0 after this line.
        classTable = new Class<?>[0];
    }

    /**
     * Keeps the parent command through the superclass; no state of its own is set per instance.
     */
    public CloudStartCommand(SlashCommand mainCommand) {
        super(mainCommand);
    }


    /**
     * Description text is strings[1].
     */
    @Override
    public String getDescription() {
        return strings[1];
    }


    /**
     * Name text is strings[0].
     */
    @Override
    public String getName() {
        return strings[0];
    }

    /**
     * Empty option list: the groups and the count are chosen through menus in execute, not typed
     * as options.
     */
    @Override
    public List<OptionData> initSubOptionData() {
        return new ArrayList<>();
    }

    /**
     * Derives a DES key from the password digest cut or zero-padded to constants[8], which is 8
     * bytes, the DES key length. It initializes the cipher with constants[2], which is 2, the
     * value of Cipher.DECRYPT_MODE. The input is Base64 text and the plaintext is read as UTF-8.
     * Any exception is printed and null is returned, and that null then stays in the strings slot
     * being filled.
     */
    private static String decryptDes(String string, String password) {
        try {
            // Arrays.copyOf truncates a longer digest to 8 bytes and pads a shorter one with zero
            // bytes, so the key always has 8 bytes.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(
                    "").digest(password.getBytes(StandardCharsets.UTF_8)), constants[8]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same decrypt path as decryptDes, except that the whole digest of the password is used as the
     * key with no truncation; on failure it prints the exception and returns null.
     */
    private static String decryptHashed(String string, String password) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is decryption, as in decryptDes.
            cipher.init(constants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the group list once, sends the first menu, and leaves the rest to two nested
     * callbacks. The first callback runs when groups are chosen and sends the count menu. The
     * second runs when a count is chosen and acts on every chosen group in turn. Nothing in the
     * callbacks happens during this call; they only run once the menus report selections through
     * SelectionMenuHelper.
     */
    @Override
    public void execute(User user, InteractionHook hook, SlashCommandEvent event) {
        // site$2 yields the ICloudAPI, site$1 turns it into the group manager, and site$0 turns
        // that into the list of groups shown in the first menu.
        List<ICloudServiceGroup> serviceGroups = site$0(site$1(site$2()));

        // The first builder starts from strings[3], then receives strings[4], then site$3 receives
        // constants[1] (1) and an int site$6 derives from the group list.
        SelectionMenu.Builder selectionMenuBuilder = site$3(site$4(site$5(strings[3]), strings[4]), constants[1], site$6(serviceGroups));
        // Manual iteration through site$7, site$8 and site$9 in place of a for-each loop; the raw
        // Iterator makes the cast on the next line necessary.
        for (Iterator iterator = site$7(serviceGroups); site$8(iterator); ) {
            ICloudServiceGroup sg = (ICloudServiceGroup) site$9(iterator);
            // Each group contributes one pair of strings, taken from it by site$11 and site$12, to
            // the first menu.
            site$10(selectionMenuBuilder, site$11(sg), site$12(sg));
        }

        // The callback receives the list of options chosen in the first menu; selectOptions stays
        // captured and is only read later, inside the inner callback.
        SelectionMenuHelper selectionMenuHelper = new SelectionMenuHelper(site$13(selectionMenuBuilder), (selectOptions) -> {
            // The second menu starts from strings[6] and strings[7], receives 1 and 1 through
            // site$21, and then receives seven string pairs. The innermost call applies first, so
            // site$20 adds (strings[8], strings[9]) and site$14 last adds (strings[20],
            // strings[21]).
            SelectionMenuHelper selectionMenuHelper1 = new SelectionMenuHelper(site$24(site$14(site$15(site$16(site$17(site$18(site$19(site$20(site$21(site$22(site$23(strings[6]), strings[7]), constants[1], constants[1]), strings[8], strings[9]), strings[10], strings[11]), strings[12], strings[13]), strings[14], strings[15]), strings[16], strings[17]), strings[18], strings[19]), strings[20], strings[21])), (countOptions) -> {
                // Uses only the first chosen count option (index constants[0], which is 0);
                // site$26 takes a string from it and site$25 turns that into the repeat count.
                // With a result of 3, each found group gets three calls below.
                int times = site$25(site$26((SelectOption) site$27(countOptions, constants[0])));
                // The first selected group sends the reply, later groups edit it
                Message message = null;
                // Text of the reply; each later group builds a new string from the previous one,
                // so the reply shows every group processed so far.
                AtomicReference<String> description = new AtomicReference<>(strings[23]);
                // Goes through the groups from the first menu in the order the list returns them.
                for (Iterator iterator1 = site$28(selectOptions); site$29(iterator1); ) {
                    SelectOption selectOption = (SelectOption) site$30(iterator1);
                    String groupName = site$31(selectOption);
                    // Each name is looked up again through a fresh API and manager chain, because
                    // the group objects from execute are not kept.
                    ICloudServiceGroup selectedSG = site$32(site$33(site$34()), groupName);

                    if (message == null) {
                        if (selectedSG == null) {
                            // Group not found: the text becomes strings[24], the name, then
                            // strings[25], and no calls are made for this group.
                            site$35(description, site$36(site$37(site$38(site$39(new StringBuilder(), strings[24]), groupName), strings[25])));
                        } else {
                            // Group found: the text becomes strings[26], the count, strings[27],
                            // then the name, in that order.
                            site$40(description, site$41(site$42(site$43(site$44(site$45(new StringBuilder(), strings[26]), times), strings[27]), groupName)));
                            int i = constants[0];
                            // A count of 0 or less skips the loop entirely; each pass fetches the
                            // API and manager again before passing the group to site$46, and the
                            // promise it returns is not kept.
                            while (i < times) {
                                site$46(site$47(site$48()), selectedSG);
                                ++i;
                            }
                        }
                        // site$50 builds a webhook action from the hook and the current text, and
                        // site$49 yields the resulting object, cast to Message; from then on
                        // message is non-null and later groups take the edit branch.
                        message = (Message) site$49(site$50(hook, (String) site$51(description)));
                    } else {
                        if (selectedSG == null) {
                            // Not found on a later group: previous text, strings[28], the name,
                            // then strings[29].
                            site$52(description, site$53(site$54(site$55(site$56(site$57(new StringBuilder(), (String) site$58(description)), strings[28]), groupName), strings[29])));
                        } else {
                            // Found on a later group: previous text, strings[30], the count,
                            // strings[31], then the name.
                            site$59(description, site$60(site$61(site$62(site$63(site$64(site$65(new StringBuilder(), (String) site$66(description)), strings[30]), times), strings[31]), groupName)));
                            int i = constants[0];
                            // Same repeat loop as the first-group branch, through site$69, site$68
                            // and site$67.
                            while (i < times) {
                                site$67(site$68(site$69()), selectedSG);
                                ++i;
                            }
                        }
                        // Replaces the message content with the whole accumulated text, not just
                        // the part for this group.
                        site$70(site$71(message, (CharSequence) site$72(description)));
                    }
                }
            });
            // Sent only after the first menu's selection, carrying strings[22] and the count menu.
            WebhookMessageAction messageAction1 = site$73(hook, strings[22]);
            // Array size constants[1] is 1: the single slot holds the count menu.
            Component[] components1 = new Component[constants[1]];
            components1[constants[0]] = site$74(selectionMenuHelper1);
            site$75(site$76(messageAction1, components1));
        });
        // Runs during execute itself: sends strings[5] with the group menu, which is what triggers
        // the callback chain above.
        WebhookMessageAction messageAction = site$77(hook, strings[5]);
        Component[] components = new Component[constants[1]];
        components[constants[0]] = site$78(selectionMenuHelper);
        site$79(site$80(messageAction, components));
    }

    // Resolves an encoded "owner, name, descriptor/type, kind" entry into a constant call site
    private static CallSite linkCallSite(MethodHandles.Lookup caller, String name, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        // The name argument is the decimal index of a linkNames entry, and strings[32] separates
        // its four parts. A non-numeric name, a bad index or any lookup failure is caught below,
        // printed, and turned into a null return. Linkage.site then rejects that null as not a
        // CallSite and throws a BootstrapMethodError, which the calling wrapper caches.
        try {
            String[] names = linkNames[Integer.parseInt(name)].
                    split(strings[32]);
            // Class.forName resolves the owner through this class's loader and initializes it if
            // needed.
            Class<?> owner = Class.forName(names[0]);
            name = names[1];
            MethodHandle handle = (MethodHandle)null;
            // Only the length of the fourth part matters. Lengths 0 or 1 give findStatic and
            // length 2 gives findVirtual. Length 3 gives findGetter, 4 findStaticGetter, 5
            // findSetter, and anything longer findStaticSetter.
            int kind = names[3].length();
            if (kind <= constants[2]) {
                // The descriptor is parsed with this class's loader so its parameter and return
                // types resolve against the same classes the wrappers use.
                MethodType methodType = MethodType.fromMethodDescriptorString(names[2], CloudStartCommand.class.getClassLoader());
                if (kind == constants[2]){
                    handle = caller.findVirtual(owner, name, methodType);
                } else {
                    handle = caller.findStatic(owner, name, methodType);
                }
            } else {
                // In the field branches the third part is a decimal index into classTable instead
                // of a descriptor.
                Class<?> fieldType = classTable[Integer.parseInt(names[2])];
                if (kind == constants[3]) {
                    handle = caller.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    handle = caller.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    handle = caller.findSetter(owner, name, fieldType);
                } else {
                    handle = caller.findStaticSetter(owner, name, fieldType);
                }
            }
            // The target of a ConstantCallSite cannot change, which matches the one-time caching
            // in Linkage.cells.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Each site$N wrapper follows this pattern with its own cell. On first use it links through
     * handle$0 and the MethodType built by its type$ method, then caches the CallSite or the
     * LinkageError. Later calls reuse the cached outcome and invoke the target with invokeExact.
     * This one uses cell 0 and type$1 and turns the group manager into the list that fills the
     * first menu.
     */
    private static List site$0(ICloudServiceGroupManager p0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // keep stores only into an empty cell and returns whatever the cell holds, so two
                // threads linking at once end up using the same CallSite.
                linked = Linkage.keep(0, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$1()), null);
            } catch (LinkageError e) {
                // The failure is cached too, so every later call rethrows the same error without
                // trying to link again.
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's types to match the target exactly, so the cast to List
            // must stay identical to type$1's return type.
            return (java.util.List)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            // pass rethrows the original Throwable unchanged, checked or not; the throw keyword
            // only tells the compiler the method ends here.
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 1 caches the bootstrap handle that every wrapper passes to Linkage.site. It is a static
     * method of this class with the type$0 shape, which matches linkCallSite's parameter list. If
     * this lookup fails, get throws the cached LinkageError, and each wrapper's own catch then
     * caches it in that wrapper's cell.
     */
    private static MethodHandle handle$0() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(CloudStartCommand.class, "", type$0()),
                        null);
            } catch (ReflectiveOperationException e) {
                // failure converts the checked reflective exception into a LinkageError so that
                // get can throw it unchecked.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
    /**
     * Bootstrap shape: a Lookup, a String name and a MethodType in, a CallSite out; Linkage.site
     * supplies exactly these three arguments.
     */
    private static MethodType type$0() {
        Class<?>[] parameters = new Class<?>[] {
                MethodHandles.Lookup.class, String.class, MethodType.class
        };
        return MethodType.methodType(CallSite.class, parameters);
    }
    /**
     * Must equal site$0's signature, manager in and List out, because Linkage.site rejects a
     * target whose type differs.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = new Class<?>[] {
                ICloudServiceGroupManager.class
        };
        return MethodType.methodType(java.util.List.class, parameters);
    }
    /**
     * Cell 2, type$2: turns the ICloudAPI into the group manager in the first lookup chain of
     * execute.
     */
    private static ICloudServiceGroupManager site$1(ICloudAPI p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$2()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (eu.thesimplecloud.api.servicegroup.ICloudServiceGroupManager)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by site$1, site$33, site$47 and site$68, so changing it changes the linking check for
     * all four.
     */
    private static MethodType type$2() {
        Class<?>[] parameters = new Class<?>[] {
                ICloudAPI.class
        };
        return MethodType.methodType(ICloudServiceGroupManager.class, parameters);
    }
    /**
     * Cell 3, type$3: takes no arguments and yields the ICloudAPI that starts the chain building
     * the group list.
     */
    private static ICloudAPI site$2() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (eu.thesimplecloud.api.ICloudAPI)((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * No-argument shape shared by site$2, site$34, site$48 and site$69.
     */
    private static MethodType type$3() {
        Class<?>[] parameters = new Class<?>[] {
        };
        return MethodType.methodType(ICloudAPI.class, parameters);
    }
    /**
     * Cell 4, type$4: gives the first menu's builder the two ints 1 and the list-derived value;
     * site$21 shares this type.
     */
    private static SelectionMenu.Builder site$3(SelectionMenu.Builder p0, int p1, int p2) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$4()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu .Builder)((CallSite) linked.get())
                    .getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by site$3 and site$21, both of which pass a builder and two ints.
     */
    private static MethodType type$4() {
        Class<?>[] parameters = new Class<?>[] {
                SelectionMenu.Builder.class, int.class, int.class
        };
        return MethodType.methodType(SelectionMenu.Builder.class, parameters);
    }

    /**
     * Cell 5, type$5: gives the first builder strings[4].
     */
    private static SelectionMenu.Builder site$4(SelectionMenu.Builder p0, String p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$5()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu.Builder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by site$4 and site$22.
     */
    private static MethodType type$5() {
        Class<?>[] parameters = new Class<?>[] {
                SelectionMenu.Builder.class, String.class
        };
        return MethodType.methodType(SelectionMenu.Builder.class, parameters);
    }

    /**
     * Cell 6, type$6: creates the first menu's builder from strings[3].
     */
    private static SelectionMenu.Builder site$5(String p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$6()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu.Builder)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * String in, builder out; shared by site$5 and site$23, which start the two menus.
     */
    private static MethodType type$6() {
        Class<?>[] parameters = new Class<?>[] {
                String.class
        };
        return MethodType.methodType(SelectionMenu.Builder.class, parameters);
    }
    /**
     * Cell 7, type$7: derives the int passed to site$3 from the group list; the (int) cast is
     * required because invokeExact treats a primitive return type as part of the exact type.
     */
    private static int site$6(List p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$7()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (int)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * List in, int out; used only by site$6.
     */
    private static MethodType type$7() {
        Class<?>[] parameters = new Class<?>[] {
                List.class
        };
        return MethodType.methodType(int.class, parameters);
    }
    /**
     * Cell 8, type$8: gives the iterator over the group list in execute.
     */
    private static Iterator site$7(List p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$8()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        try {
            return (java.util.Iterator)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by site$7 and site$28, the two iterator sources.
     */
    private static MethodType type$8() {
        Class<?>[] parameters = new Class<?>[] {
                List.class
        };
        return MethodType.methodType(Iterator.class, parameters);
    }
    /**
     * Cell 9, type$9: the loop test for the group iterator.
     */
    private static boolean site$8(Iterator p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$9()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        }
        try {
            return (boolean)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by site$8 and site$29.
     */
    private static MethodType type$9() {
        Class<?>[] parameters = new Class<?>[] {
                Iterator.class
        };
        return MethodType.methodType(boolean.class, parameters);
    }
    /**
     * Cell 10, type$10: yields the next element as Object, which execute casts to
     * ICloudServiceGroup.
     */
    private static Object site$9(Iterator p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$10()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }
        try {
            return (java.lang.Object)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by site$9 and site$30.
     */
    private static MethodType type$10() {
        Class<?>[] parameters = new Class<?>[] {
                Iterator.class
        };
        return MethodType.methodType(Object.class, parameters);
    }
    /**
     * Cell 11, type$11: gives the first builder the pair of strings taken from one group.
     */
    private static SelectionMenu.Builder site$10(SelectionMenu.Builder p0, String p1, String p2) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$11()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu .Builder)((CallSite) linked.get())
                    .getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by eight wrappers: site$10 and site$14 through site$20.
     */
    private static MethodType type$11() {
        Class<?>[] parameters = new Class<?>[] {
                SelectionMenu.Builder.class, String.class, String.class
        };
        return MethodType.methodType(SelectionMenu.Builder.class, parameters);
    }

    /**
     * Cell 12, type$12: takes the first of the two strings a group contributes to the first menu.
     */
    private static String site$11(ICloudServiceGroup p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$12()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by site$11 and site$12; equal types still link separately because each wrapper has
     * its own cell.
     */
    private static MethodType type$12() {
        Class<?>[] parameters = new Class<?>[] {
                ICloudServiceGroup.class
        };
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Cell 13, type$12: takes the second of the two strings a group contributes.
     */
    private static String site$12(ICloudServiceGroup p0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$12()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 14, type$13: builds the first menu that SelectionMenuHelper receives.
     */
    private static net.dv8tion.jda.api.interactions.components.selections.SelectionMenu site$13(SelectionMenu.Builder p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$13()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by site$13 and site$24.
     */
    private static MethodType type$13() {
        Class<?>[] parameters = new Class<?>[] {
                SelectionMenu.Builder.class
        };
        return MethodType.methodType(SelectionMenu.class, parameters);
    }

    /**
     * Cell 15, type$11: last pair step of the count menu, adding strings[20] and strings[21].
     */
    private static SelectionMenu.Builder site$14(SelectionMenu.Builder p0, String p1, String p2) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$11()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(15, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu .Builder)((CallSite) linked.get())
                    .getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16, type$11: adds strings[18] and strings[19] to the count menu.
     */
    private static SelectionMenu.Builder site$15(SelectionMenu.Builder p0, String p1, String p2) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$11()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(16, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu .Builder)((CallSite) linked.get())
                    .getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17, type$11: adds strings[16] and strings[17] to the count menu.
     */
    private static SelectionMenu.Builder site$16(SelectionMenu.Builder p0, String p1, String p2) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$11()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(17, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu .Builder)((CallSite) linked.get())
                    .getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18, type$11: adds strings[14] and strings[15] to the count menu.
     */
    private static SelectionMenu.Builder site$17(SelectionMenu.Builder p0, String p1, String p2) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$11()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(18, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu .Builder)((CallSite) linked.get())
                    .getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19, type$11: adds strings[12] and strings[13] to the count menu.
     */
    private static SelectionMenu.Builder site$18(SelectionMenu.Builder p0, String p1, String p2) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$11()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(19, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu .Builder)((CallSite) linked.get())
                    .getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 20, type$11: adds strings[10] and strings[11] to the count menu.
     */
    private static SelectionMenu.Builder site$19(SelectionMenu.Builder p0, String p1, String p2) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$11()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(20, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu .Builder)((CallSite) linked.get())
                    .getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21, type$11: first pair step of the count menu, adding strings[8] and strings[9].
     */
    private static SelectionMenu.Builder site$20(SelectionMenu.Builder p0, String p1, String p2) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$11()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(21, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu .Builder)((CallSite) linked.get())
                    .getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22, type$4: gives the count menu's builder the ints 1 and 1.
     */
    private static SelectionMenu.Builder site$21(SelectionMenu.Builder p0, int p1, int p2) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$4()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(22, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu .Builder)((CallSite) linked.get())
                    .getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 23, type$5: gives the count menu's builder strings[7].
     */
    private static SelectionMenu.Builder site$22(SelectionMenu.Builder p0, String p1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$5()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(23, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu.Builder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 24, type$6: creates the count menu's builder from strings[6].
     */
    private static SelectionMenu.Builder site$23(String p0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$6()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(24, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu.Builder)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 25, type$13: builds the count menu handed to the inner SelectionMenuHelper.
     */
    private static net.dv8tion.jda.api.interactions.components.selections.SelectionMenu site$24(SelectionMenu.Builder p0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$13()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(25, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 26, type$14: turns the string of the first chosen count option into the repeat count.
     */
    private static int site$25(String p0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$14()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(26, null, e);
            }
        }
        try {
            return (int)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * String in, int out; used only by site$25.
     */
    private static MethodType type$14() {
        Class<?>[] parameters = new Class<?>[] {
                String.class
        };
        return MethodType.methodType(int.class, parameters);
    }
    /**
     * Cell 27, type$15: takes a string from the first chosen count option.
     */
    private static String site$26(SelectOption p0) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$15()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(27, null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by site$26 and site$31.
     */
    private static MethodType type$15() {
        Class<?>[] parameters = new Class<?>[] {
                SelectOption.class
        };
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Cell 28, type$16: fetches an element of the count selections by index, called with 0.
     */
    private static Object site$27(List p0, int p1) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$16()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(28, null, e);
            }
        }
        try {
            return (java.lang.Object)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * List and int in, Object out; used only by site$27.
     */
    private static MethodType type$16() {
        Class<?>[] parameters = new Class<?>[] {
                List.class, int.class
        };
        return MethodType.methodType(Object.class, parameters);
    }
    /**
     * Cell 29, type$8: iterator over the groups chosen in the first menu.
     */
    private static Iterator site$28(List p0) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$8()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(29, null, e);
            }
        }
        try {
            return (java.util.Iterator)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30, type$9: loop test for the chosen-group iterator.
     */
    private static boolean site$29(Iterator p0) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$9()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(30, null, e);
            }
        }
        try {
            return (boolean)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 31, type$10: next chosen option, cast to SelectOption by the caller.
     */
    private static Object site$30(Iterator p0) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$10()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(31, null, e);
            }
        }
        try {
            return (java.lang.Object)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 32, type$15: takes the group name string from a chosen option.
     */
    private static String site$31(SelectOption p0) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$15()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(32, null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 33, type$17: looks a group up in the manager by name; the caller handles a null result
     * as a missing group.
     */
    private static ICloudServiceGroup site$32(ICloudServiceGroupManager p0, String p1) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$17()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(33, null, e);
            }
        }
        try {
            return (eu.thesimplecloud.api.servicegroup.ICloudServiceGroup)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Manager and String in, group out; used only by site$32.
     */
    private static MethodType type$17() {
        Class<?>[] parameters = new Class<?>[] {
                ICloudServiceGroupManager.class, String.class
        };
        return MethodType.methodType(ICloudServiceGroup.class, parameters);
    }
    /**
     * Cell 34, type$2: manager for the by-name lookup.
     */
    private static ICloudServiceGroupManager site$33(ICloudAPI p0) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$2()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(34, null, e);
            }
        }
        try {
            return (eu.thesimplecloud.api.servicegroup.ICloudServiceGroupManager)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 35, type$3: API for the by-name lookup.
     */
    private static ICloudAPI site$34() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(35, null, e);
            }
        }
        try {
            return (eu.thesimplecloud.api.ICloudAPI)((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 36, type$18: stores the missing-group text for the first group into description. No
     * cast is needed on the call because the type returns void.
     */
    private static void site$35(AtomicReference p0, Object p1) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$18()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(36, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * AtomicReference and Object in, void out; shared by the four store wrappers site$35, site$40,
     * site$52 and site$59.
     */
    private static MethodType type$18() {
        Class<?>[] parameters = new Class<?>[] {
                AtomicReference.class, Object.class
        };
        return MethodType.methodType(void.class, parameters);
    }
    /**
     * Cell 37, type$19: finishes the first-group missing text as a String.
     */
    private static String site$36(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$19()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(37, null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * StringBuilder in, String out; shared by site$36, site$41, site$53 and site$60.
     */
    private static MethodType type$19() {
        Class<?>[] parameters = new Class<?>[] {
                StringBuilder.class
        };
        return MethodType.methodType(String.class, parameters);
    }
    /**
     * Cell 38, type$20: adds strings[25] after the name in the first-group missing text.
     */
    private static StringBuilder site$37(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(38, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by 14 wrappers that each pass a StringBuilder and a String and get the builder back.
     */
    private static MethodType type$20() {
        Class<?>[] parameters = new Class<?>[] {
                StringBuilder.class, String.class
        };
        return MethodType.methodType(StringBuilder.class, parameters);
    }
    /**
     * Cell 39, type$20: adds the group name in the first-group missing text.
     */
    private static StringBuilder site$38(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(39, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 40, type$20: adds strings[24] to the fresh builder, the first piece of the first-group
     * missing text.
     */
    private static StringBuilder site$39(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(40, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 41, type$18: stores the first-group found text into description.
     */
    private static void site$40(AtomicReference p0, Object p1) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$18()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(41, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 42, type$19: finishes the first-group found text as a String.
     */
    private static String site$41(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$19()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(42, null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 43, type$20: adds the group name, the last piece of the first-group found text.
     */
    private static StringBuilder site$42(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(43, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }



    /**
     * Cell 44, type$20: adds strings[27] after the count.
     */
    private static StringBuilder site$43(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(44, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 45, type$21: adds the repeat count as an int in the first-group found text.
     */
    private static StringBuilder site$44(StringBuilder p0, int p1) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$21()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(45, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * StringBuilder and int in, builder out; shared by site$44 and site$63, the two places the
     * count enters the text.
     */
    private static MethodType type$21() {
        Class<?>[] parameters = new Class<?>[] {
                StringBuilder.class, int.class
        };
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 46, type$20: adds strings[26] to the fresh builder, the first piece of the first-group
     * found text.
     */
    private static StringBuilder site$45(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(46, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 47, type$22: the per-repeat call on the manager with the found group for the first
     * group; its promise is dropped by the caller.
     */
    private static ICommunicationPromise site$46(ICloudServiceGroupManager p0, ICloudServiceGroup p1) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$22()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(47, null, e);
            }
        }
        try {
            return (eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Manager and group in, ICommunicationPromise out; shared by site$46 and site$67.
     */
    private static MethodType type$22() {
        Class<?>[] parameters = new Class<?>[] {
                ICloudServiceGroupManager.class, ICloudServiceGroup.class
        };
        return MethodType.methodType(ICommunicationPromise.class, parameters);
    }
    /**
     * Cell 48, type$2: manager fetched on each repeat for the first group.
     */
    private static ICloudServiceGroupManager site$47(ICloudAPI p0) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$2()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(48, null, e);
            }
        }
        try {
            return (eu.thesimplecloud.api.servicegroup.ICloudServiceGroupManager)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 49, type$3: API fetched on each repeat for the first group.
     */
    private static ICloudAPI site$48() {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(49, null, e);
            }
        }
        try {
            return (eu.thesimplecloud.api.ICloudAPI)((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 50, type$23: turns the first reply's webhook action into an Object that execute casts
     * to Message and keeps for later edits.
     */
    private static Object site$49(WebhookMessageAction p0) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$23()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(50, null, e);
            }
        }
        try {
            return (java.lang.Object)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Used only by site$49; the Object return means the cast to Message happens in execute.
     */
    private static MethodType type$23() {
        Class<?>[] parameters = new Class<?>[] {
                WebhookMessageAction.class
        };
        return MethodType.methodType(Object.class, parameters);
    }
    /**
     * Cell 51, type$24: creates the first reply's webhook action from the hook and the current
     * text.
     */
    private static WebhookMessageAction site$50(InteractionHook p0, String p1) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$24()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(51, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.requests.restaction.WebhookMessageAction)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Hook and String in, webhook action out; shared by site$50, site$73 and site$77.
     */
    private static MethodType type$24() {
        Class<?>[] parameters = new Class<?>[] {
                InteractionHook.class, String.class
        };
        return MethodType.methodType(WebhookMessageAction.class, parameters);
    }
    /**
     * Cell 52, type$25: reads description for the first reply; the caller casts the Object to
     * String.
     */
    private static Object site$51(AtomicReference p0) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$25()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(52, null, e);
            }
        }
        try {
            return (java.lang.Object)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * AtomicReference in, Object out; shared by the four read wrappers site$51, site$58, site$66
     * and site$72.
     */
    private static MethodType type$25() {
        Class<?>[] parameters = new Class<?>[] {
                AtomicReference.class
        };
        return MethodType.methodType(Object.class, parameters);
    }
    /**
     * Cell 53, type$18: stores the later-group missing text into description.
     */
    private static void site$52(AtomicReference p0, Object p1) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$18()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(53, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 54, type$19: finishes the later-group missing text.
     */
    private static String site$53(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$19()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(54, null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 55, type$20: adds strings[29], the last piece of the later-group missing text.
     */
    private static StringBuilder site$54(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(55, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 56, type$20: adds the group name in the later-group missing text.
     */
    private static StringBuilder site$55(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(56, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 57, type$20: adds strings[28] after the previous text.
     */
    private static StringBuilder site$56(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(57, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 58, type$20: puts the previous text first in the later-group missing text.
     */
    private static StringBuilder site$57(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(58, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 59, type$25: reads the previous text for the later-group missing branch.
     */
    private static Object site$58(AtomicReference p0) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$25()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(59, null, e);
            }
        }
        try {
            return (java.lang.Object)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 60, type$18: stores the later-group found text into description.
     */
    private static void site$59(AtomicReference p0, Object p1) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$18()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(60, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 61, type$19: finishes the later-group found text.
     */
    private static String site$60(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$19()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(61, null, e);
            }
        }
        try {
            return (java.lang.String)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 62, type$20: adds the group name, the last piece of the later-group found text.
     */
    private static StringBuilder site$61(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(62, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 63, type$20: adds strings[31] after the count.
     */
    private static StringBuilder site$62(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(63, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 64, type$21: adds the repeat count in the later-group found text.
     */
    private static StringBuilder site$63(StringBuilder p0, int p1) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$21()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(64, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 65, type$20: adds strings[30] after the previous text.
     */
    private static StringBuilder site$64(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(65, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 66, type$20: puts the previous text first in the later-group found text.
     */
    private static StringBuilder site$65(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$20()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(66, null, e);
            }
        }
        try {
            return (java.lang.StringBuilder)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 67, type$25: reads the previous text for the later-group found branch.
     */
    private static Object site$66(AtomicReference p0) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$25()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(67, null, e);
            }
        }
        try {
            return (java.lang.Object)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 68, type$22: the per-repeat call with the found group for groups after the first.
     */
    private static ICommunicationPromise site$67(ICloudServiceGroupManager p0, ICloudServiceGroup p1) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$22()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(68, null, e);
            }
        }
        try {
            return (eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 69, type$2: manager fetched on each repeat for a later group.
     */
    private static ICloudServiceGroupManager site$68(ICloudAPI p0) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$2()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(69, null, e);
            }
        }
        try {
            return (eu.thesimplecloud.api.servicegroup.ICloudServiceGroupManager)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 70, type$3: API fetched on each repeat for a later group.
     */
    private static ICloudAPI site$69() {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(70, null, e);
            }
        }
        try {
            return (eu.thesimplecloud.api.ICloudAPI)((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 71, type$26: runs the edit action built by site$71; nothing is returned to execute.
     */
    private static void site$70(MessageAction p0) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$26()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(71, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * MessageAction in, void out; used only by site$70.
     */
    private static MethodType type$26() {
        Class<?>[] parameters = new Class<?>[] {
                MessageAction.class
        };
        return MethodType.methodType(void.class, parameters);
    }
    /**
     * Cell 72, type$27: builds the edit action from the kept message and the whole accumulated
     * text.
     */
    private static MessageAction site$71(Message p0, CharSequence p1) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$27()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(72, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.requests.restaction.MessageAction)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Message and CharSequence in, MessageAction out; execute casts the text to CharSequence so
     * the call matches this type exactly.
     */
    private static MethodType type$27() {
        Class<?>[] parameters = new Class<?>[] {
                Message.class, CharSequence.class
        };
        return MethodType.methodType(MessageAction.class, parameters);
    }
    /**
     * Cell 73, type$25: reads description for the edit.
     */
    private static Object site$72(AtomicReference p0) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$25()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(73, null, e);
            }
        }
        try {
            return (java.lang.Object)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 74, type$24: creates the action carrying strings[22] that shows the count menu.
     */
    private static WebhookMessageAction site$73(InteractionHook p0, String p1) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$24()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(74, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.requests.restaction.WebhookMessageAction)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 75, type$28: takes the count menu from the inner SelectionMenuHelper to place it in the
     * component array.
     */
    private static SelectionMenu site$74(SelectionMenuHelper p0) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$28()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(75, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by site$74 and site$78, one per helper.
     */
    private static MethodType type$28() {
        Class<?>[] parameters = new Class<?>[] {
                SelectionMenuHelper.class
        };
        return MethodType.methodType(SelectionMenu.class, parameters);
    }
    /**
     * Cell 76, type$29: sends the count-menu action.
     */
    private static void site$75(WebhookMessageAction p0) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$29()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(76, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by site$75 and site$79, the two final sends.
     */
    private static MethodType type$29() {
        Class<?>[] parameters = new Class<?>[] {
                WebhookMessageAction.class
        };
        return MethodType.methodType(void.class, parameters);
    }
    /**
     * Cell 77, type$30: attaches the one-element component array to the count-menu action.
     */
    private static WebhookMessageAction site$76(WebhookMessageAction p0, Component[] p1) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$30()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(77, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.requests.restaction.WebhookMessageAction)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Action and Component array in, action out; shared by site$76 and site$80.
     */
    private static MethodType type$30() {
        Class<?>[] parameters = new Class<?>[] {
                WebhookMessageAction.class, Component[].class
        };
        return MethodType.methodType(WebhookMessageAction.class, parameters);
    }
    /**
     * Cell 78, type$24: creates the first action from the hook and strings[5].
     */
    private static WebhookMessageAction site$77(InteractionHook p0, String p1) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$24()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(78, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.requests.restaction.WebhookMessageAction)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 79, type$28: takes the group menu from the outer SelectionMenuHelper.
     */
    private static SelectionMenu site$78(SelectionMenuHelper p0) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$28()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(79, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.interactions.components.selections.SelectionMenu)((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 80, type$29: sends the group-menu action, the last step of execute's own run.
     */
    private static void site$79(WebhookMessageAction p0) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$29()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(80, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 81, type$30: attaches the group menu to the first action.
     */
    private static WebhookMessageAction site$80(WebhookMessageAction p0, Component[] p1) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(handle$0(), MethodHandles.lookup(), "", type$30()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(81, null, e);
            }
        }
        try {
            return (net.dv8tion.jda.api.requests.restaction.WebhookMessageAction)((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Write-once cache of link outcomes, shared by handle$0 and every site$N wrapper. Each cell
     * holds either a linked object or the LinkageError that linking raised.
     */
    private static final class Linkage {
        /**
         * 82 cells: index 1 holds the bootstrap handle, and indexes 0 and 2 to 81 hold one
         * wrapper's CallSite each; adding a wrapper needs a new index below this size.
         */
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<>(82);
        /**
         * The linked CallSite or MethodHandle; null when linking failed.
         */
        final Object value;
        /**
         * Set instead of value when linking failed; get rethrows it on every call.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, so the first stored outcome wins and never
         * changes. Reading the cell back hands a losing thread the winner's entry, so linking can
         * run twice under a race but only one result is kept.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(index, null, new Linkage(value, error));
            return Linkage.cells.get(index);
        }

        /**
         * Rethrows the stored failure every time, so a wrapper whose linking failed fails the same
         * way on each call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args are the lookup, the name and the MethodType, so args[2] is the type the wrapper
         * will invoke with. Any Error, including LinkageError, passes through unchanged, and any
         * other Throwable is wrapped in BootstrapMethodError. Since BootstrapMethodError is itself
         * a LinkageError, the wrappers' catch clauses cache it.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object site = handle.invokeWithArguments(args);
                // A null result also fails this check, which is how a null from linkCallSite
                // becomes a BootstrapMethodError.
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejecting a type mismatch here, at link time, keeps the later invokeExact in the
                // wrapper from failing with a type error.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. It invokes that
         * handle with args, then passes the result through MethodHandles.identity for the class in
         * args[2], which converts it to that class or throws. Failures other than Error come out
         * as BootstrapMethodError.
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().
                        parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(
                        handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. A LinkageError cause is
         * returned as is; otherwise the error type follows the exception type and keeps its
         * message. For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError
         * whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // Default for reflective exceptions not matched below, such as ClassNotFoundException.
            LinkageError r = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                r = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                r = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                r = new NoSuchFieldError(e.getMessage());
            }
            // A freshly built error has no cause yet, so initCause succeeds; the original
            // exception or its own cause is kept for the stack trace.
            r.initCause(e.getCause() == null ? e : e.getCause());
            return r;
        }

        /**
         * The cast to T is erased at run time, so the original Throwable is thrown unchanged,
         * checked or not. The RuntimeException return type is never produced and only lets callers
         * write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
