/*
 * Handles an in-game command for managing clan ranks: creating, inspecting, renaming, deleting and
 * reordering ranks, changing their permissions and assigning a rank to a member. Each annotated
 * handler first asks a helper for a core object, then turns the sender into an APIPlayer through
 * that core, wraps the player and the typed arguments in a rank action object, and hands the
 * action to a runner helper. None of these helpers calls its target directly. On first use each
 * one builds a call site through a shared bootstrap handle, caches the site or its linkage error
 * in its own slot of Linkage.cells, and then invokes the target with invokeExact. The static
 * initializer must run the int constants first, then the strings, then the descriptor table,
 * because each step indexes arrays filled by the step before it.
 */
package net.galrevik.modules.clan.proxied.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.clan.actions.impl.rank.ClanRankAddPermissionAction;
import net.galrevik.modules.clan.actions.impl.rank.ClanRankCreateRankAction;
import net.galrevik.modules.clan.actions.impl.rank.ClanRankDeleteRank;
import net.galrevik.modules.clan.actions.impl.rank.ClanRankEditNameAction;
import net.galrevik.modules.clan.actions.impl.rank.ClanRankEditSortIdAction;
import net.galrevik.modules.clan.actions.impl.rank.ClanRankInfoAction;
import net.galrevik.modules.clan.actions.impl.rank.ClanRankPermissionListCommand;
import net.galrevik.modules.clan.actions.impl.rank.ClanRankRemovePermissionAction;
import net.galrevik.modules.clan.actions.impl.rank.ClanRankSetAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * The command framework registers this class under every pipe-separated alias, so /crank and
 * /clanperms reach the same handlers below.
 */
@CommandAlias("clanrank|clanranks|cranks|crank|clanperms|cperms|clanpermission|clanpermissions")
public class ClanRankCommand extends BaseCommand {
    /**
     * Class table indexed by a number taken from a field-access descriptor in lIIIIIlIl. It is
     * created at the end of initDescriptors with length constants[0].
     */
    private static Class[] lookupTypes;
    /**
     * Member references as text, indexed by the call-site name passed to lIIIIIlIl. Each entry is
     * split on strings[0] into class, member name, a kind field and a type part.
     */
    private static String[] descriptors;
    /**
     * Decoded text table with 13 slots. Slot 0 holds the separator used by lIIIIIlIl, and slots 1
     * to 12 are copied into descriptors.
     */
    private static String[] strings;
    /**
     * Small index values. Other static setup uses them in place of literal numbers, so they must
     * be filled before anything else reads an array.
     */
    private static int[] constants;

    static {
        // Order matters here. initStrings sizes and fills its array through constants, and
        // initDescriptors copies from strings. Swapping any two of these calls would hit a null
        // array.
        initConstants();
        initStrings();
        initDescriptors();
    }

    /**
     * Runs when the command is given with no subcommand or with an unknown one, and passes the
     * framework's help object on for display.
     */
    @Default
    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    public void onHelp(CommandHelp commandHelp) {
        showHelp(commandHelp);
    }

    @Description("Erstelle einen Rank")
    @Syntax("<Rank>")
    @Subcommand("create")
    public void onCreate(CommandSender commandSender, String rankName) {
        // Java evaluates arguments left to right, so the core lookup runs before the player lookup
        // that receives it.
        APIPlayer apiPlayer = getCreatePlayer(getCreateCore(), commandSender);
        // The rank name comes straight from the command text. Checks on its format or uniqueness
        // are left to the action.
        runCreate(new ClanRankCreateRankAction(apiPlayer, rankName));
    }

    @CommandCompletion("@clanRanks")
    @Description("Erhalte Infos über einen Rank")
    @Subcommand("info")
    @Syntax("<Rank>")
    public void onList(CommandSender commandSender, String rankName) {
        // Resolves the sender the same way as the other handlers, but through its own cached call
        // sites in cells 11 to 13.
        APIPlayer apiPlayer = getInfoPlayer(getInfoCore(), commandSender);
        runInfo(new ClanRankInfoAction(apiPlayer, rankName));
    }

    @Description("Lösche einen Rank")
    @Subcommand("delete")
    @CommandCompletion("@clanRanks")
    @Syntax("<Rank>")
    public void onDelete(CommandSender commandSender, String rankName) {
        // The action receives only the typed rank name. Suggestions from the @clanRanks completion
        // do not restrict what the player may type.
        APIPlayer apiPlayer = getDeletePlayer(getDeleteCore(), commandSender);
        runDelete(new ClanRankDeleteRank(apiPlayer, rankName));
    }

    /**
     * The two completion ids line up with the two string parameters: the first suggests ranks, the
     * second permissions.
     */
    @CommandCompletion("@clanRanks @clanPermissions")
    @Syntax("<Rank> <Berechtigung>")
    @Subcommand("addpermission")
    @Description("Füge einem Rank eine Berechtigung hinzu")
    public void onPermissionAdd(CommandSender commandSender, String rankName, String permissionName) {
        // Like every handler here, the sender is passed on as an Object to the player lookup, so
        // console senders are not filtered out at this point.
        APIPlayer apiPlayer = getAddPermissionPlayer(getAddPermissionCore(), commandSender);
        runAddPermission(new ClanRankAddPermissionAction(apiPlayer, rankName, permissionName));
    }

    @CommandCompletion("@clanRanks @clanPermissions")
    @Syntax("<Rank> <Berechtigung>")
    @Description("Entferne einem Rank eine Berechtigung")
    @Subcommand("removepermission")
    public void onPermissionRemove(CommandSender commandSender, String rankName, String permissionName) {
        // Mirrors the add-permission handler, with its own cells 17 to 19.
        APIPlayer apiPlayer = getRemovePermissionPlayer(getRemovePermissionCore(), commandSender);
        runRemovePermission(new ClanRankRemovePermissionAction(apiPlayer, rankName, permissionName));
    }

    @Description("Liste alle Permissions auf")
    @CommandCompletion("@clanPermissions")
    @Subcommand("permissions")
    public void onPermissions(CommandSender commandSender) {
        // Takes no arguments beyond the sender. The listing action gets only the resolved player.
        APIPlayer apiPlayer = getPermissionsPlayer(getPermissionsCore(), commandSender);
        runPermissionList(new ClanRankPermissionListCommand(apiPlayer));
    }

    @Syntax("<Rank> <Neuer Name>")
    @Description("Benne einen Rank um")
    @Subcommand("rename")
    @CommandCompletion("@clanRanks")
    public void onRename(CommandSender commandSender, String rankName, String newName) {
        // Both the old and the new name are passed unchanged to the rename action.
        APIPlayer apiPlayer = getRenamePlayer(getRenameCore(), commandSender);
        runRename(new ClanRankEditNameAction(apiPlayer, rankName, newName));
    }

    /**
     * A two-word subcommand, so the player types "edit sortid <Rank> <SortID>".
     */
    @Subcommand("edit sortid")
    @CommandCompletion("@clanRanks")
    @Description("Setzte dem Rank eine SortID")
    @Syntax("<Rank> <SortID>")
    public void setSortId(CommandSender commandSender, String rankName, int sortId) {
        // The framework converts the last argument to an int before this method runs, so a
        // non-numeric value never reaches the action.
        APIPlayer apiPlayer = getSortIdPlayer(getSortIdCore(), commandSender);
        runSortId(new ClanRankEditSortIdAction(apiPlayer, rankName, sortId));
    }

    @Subcommand("set")
    @CommandCompletion("@clanMembers @clanRanks")
    @Description("Setzte ein Mitglied einen Rank")
    @Syntax("<Mitglied> <Rank>")
    public void onSet(CommandSender commandSender, String playerName, String rankName) {
        // The sender is the clan member making the change, and playerName names the member whose
        // rank is set.
        APIPlayer apiPlayer = getSetPlayer(getSetCore(), commandSender);
        runSet(new ClanRankSetAction(apiPlayer, playerName, rankName));
    }

    /**
     * Decrypts Base64 text with DES. The key is derived from a digest of the key text, and the
     * method returns null after printing the stack trace if any step fails.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // DES needs an 8-byte key, so the digest is cut down to constants[11], which is 8
            // bytes, with Arrays.copyOf.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[11]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // constants[3] is 2, which matches Cipher.DECRYPT_MODE, so the cipher is set up to
            // decrypt.
            des.init(constants[3], keySpec);
            // The input is read as UTF-8, Base64-decoded, decrypted, and the plaintext bytes are
            // read back as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Errors are swallowed here. A failed entry leaves null in its strings slot, and the
            // failure only shows up later when that slot is used.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to text, then XORs each character with the key character at the
     * same position, wrapping around the key.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i indexes the key and i1 indexes the text. Both start at constants[0], which is 0, and
        // advance together, so with a 3-character key the fifth character (index 4) is XORed with
        // keyChars[1].
        int i = constants[0];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int i1 = constants[0];
        while (i1 < length) {
            char c = cs[i1];
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
            i1++;
        }
        return String.valueOf(sb);
    }

    /**
     * Same flow as decryptDes, except the whole digest becomes the key and the algorithm comes
     * from the name passed to Cipher.getInstance. It returns null on any failure.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // The mode is again constants[3], which is 2, the decrypt mode.
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills all 13 slots exactly once. Because constants[0..12] is a permutation of 0 to 12, the
     * scrambled indices still cover every slot.
     */
    private static void initStrings() {
        // constants[13] is 13, the table length.
        strings = new String[constants[13]];
        strings[constants[0]] = decryptCipher("", "");
        strings[constants[1]] = decryptCipher("",
                "");
        strings[constants[3]] = decryptCipher("",
                "");
        strings[constants[2]] = decryptXor("",
                "");
        strings[constants[4]] = decryptDes("",
                "");
        strings[constants[5]] = decryptCipher("", "");
        strings[constants[8]] = decryptCipher("",
                "");
        strings[constants[7]] = decryptXor("",
                "");
        strings[constants[11]] = decryptCipher("",
                "");
        strings[constants[12]] = decryptXor("",
                "");
        strings[constants[10]] = decryptXor("",
                "");
        strings[constants[9]] = decryptXor("",
                "");
        strings[constants[6]] = decryptDes("",
                "");
    }

    /**
     * Each entry comes from a constant expression, and the values must be ready before initStrings
     * runs.
     */
    private static void initConstants() {
        constants = new int[14];
        // 0x14 ^ 0x31 is 0x25, and 0x25 & ~0x25 is 0, so slot 0 holds 0.
        constants[0] = (0x14 ^ 0x31) & ~(0x5a ^ 0x7f);
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        // 0x72 ^ 0x7d is 0x0f and 0x5c ^ 0x57 is 0x0b. Their XOR gives 4.
        constants[4] = 0x72 ^ 0x7d ^ (0x5c ^ 0x57);
        // Addition binds tighter than XOR, so this is 158 ^ 155. In binary that is 10011110 ^
        // 10011011, which is 5.
        constants[5] = 126 + 92 - 159 + 99 ^ 62 + 31 - -28 + 34;
        // 0x6e ^ 0x62 gives 12, the length later used for descriptors.
        constants[6] = 0x37 ^ 0x59 ^ (0x70 ^ 0x12);
        constants[7] = 0x3c ^ 0x3b;
        constants[8] = 0x91 ^ 0x97;
        constants[9] = 0xa0 ^ 0xab;
        constants[10] = 0x5f ^ 0x55;
        constants[11] = 0x2b ^ 0x23;
        constants[12] = 0xca ^ 0xc3;
        // 4 ^ 9 is 13. Slots 0 to 12 together hold each value from 0 to 12 once.
        constants[13] = 0x73 ^ 0x77 ^ (0x6e ^ 0x67);
    }

    /**
     * Copies strings 1 to 12 into the 12 descriptor slots in a scrambled order, leaving strings[0]
     * aside as the separator.
     */
    private static void initDescriptors() {
        // constants[6] is 12. Slots 0 to 11 are each written once by the assignments below.
        descriptors = new String[constants[6]];
        // For example, descriptors[4] receives strings[1], since constants[4] is 4 and
        // constants[1] is 1.
        descriptors[constants[4]] = strings[constants[1]];
        descriptors[constants[7]] = strings[constants[3]];
        descriptors[constants[3]] = strings[constants[2]];
        descriptors[constants[2]] = strings[constants[4]];
        descriptors[constants[0]] = strings[constants[5]];
        descriptors[constants[5]] = strings[constants[8]];
        descriptors[constants[9]] = strings[constants[7]];
        descriptors[constants[10]] = strings[constants[11]];
        descriptors[constants[8]] = strings[constants[12]];
        descriptors[constants[1]] = strings[constants[10]];
        descriptors[constants[11]] = strings[constants[9]];
        descriptors[constants[12]] = strings[constants[6]];
        // Created last and sized by constants[0]. Its entries are not filled in here.
        lookupTypes = new Class[constants[0]];
    }

    // Resolves an encoded member reference into a constant call site; the length of the
    // kind field selects virtual/static method or getter/setter field access.
    private static CallSite lIIIIIlIl(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        // The call-site name is parsed as a descriptor index. A name that is not a number, or is
        // out of range, ends up in the catch below.
        try {
            String[] split = descriptors[Integer.parseInt(s)].split(strings[constants[0]]);
            // Part 0 is the owner class, resolved with Class.forName.
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // The length of part 3 selects the lookup kind, while part 2 carries either a method
            // descriptor or a lookupTypes index.
            int length = split[constants[2]].length();
            // Lengths up to 2 mean a method. The descriptor is parsed with this class's loader so
            // that the project's types resolve.
            if (length <= constants[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]],
                        ClanRankCommand.class.getClassLoader());
                // A kind field of length 2 gives a virtual method, and length 0 or 1 gives a
                // static method.
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // In the field branch, part 2 is read as a number into lookupTypes to get the
                // field type.
                Class typeLookup = lookupTypes[Integer.parseInt(split[constants[3]])];
                // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
                // any longer length a static setter.
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes the target, so the handle is never relinked once it is
            // cached.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure prints the trace and returns null. Linkage.site then rejects the null
            // because it is not a CallSite.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves the player for the permissions listing through cell 0. The first call links and
     * caches the site, and later calls reuse it.
     */
    private static APIPlayer getPermissionsPlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(0);
        // Another thread may link the same cell at the same time. Linkage.keep keeps whichever
        // entry is stored first.
        if (linked == null) {
            try {
                // The site name is passed along with apiPlayerType, and Linkage.site checks that
                // the built target has exactly this type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                // The linkage error is cached, so every later call rethrows the same error and
                // never retries the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly. The sender
            // parameter is therefore typed Object and the result is cast to APIPlayer, giving the
            // (CloudBasedCore, Object)APIPlayer shape.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            // Errors thrown by the target come out unchanged and unwrapped, including checked
            // exceptions.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Provides the bootstrap method that all other cells use: a static method of this class with
     * the (Lookup, String, MethodType)CallSite shape, cached in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup is created inside this class, so private static methods here can be
                // found.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ClanRankCommand.class, "", callSiteType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into the matching LinkageError so they can be
                // cached like the other cells.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap shape: lookup, name and expected call type in, CallSite out.
     */
    private static MethodType callSiteType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The sender is declared as Object, which must stay in step with the Object-typed parameter of
     * every get...Player helper.
     */
    private static MethodType apiPlayerType() {
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Gets the core object for the permissions listing via cell 2, using a target that takes no
     * arguments.
     */
    private static CloudBasedCore getPermissionsCore() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast to CloudBasedCore is part of the exact invocation type, ()CloudBasedCore.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * An empty parameter list, so the linked target must take no arguments.
     */
    private static MethodType coreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Runs the permission-list action through cell 3. The call is a bare statement, so its type
     * has a void return.
     */
    private static void runPermissionList(ClanRankPermissionListCommand action) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", permissionListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Must match the void, single-argument call in runPermissionList, or Linkage.site rejects the
     * site.
     */
    private static MethodType permissionListType() {
        Class<?>[] parameters = {ClanRankPermissionListCommand.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Shows help through cell 4 by passing the framework's help object to the linked target.
     */
    private static void showHelp(CommandHelp commandHelp) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(commandHelp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType helpType() {
        Class<?>[] parameters = {CommandHelp.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same lookup as getPermissionsPlayer, but uses its own cell 5, so each handler links
     * independently.
     */
    private static APIPlayer getAddPermissionPlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for adding a permission, via cell 6.
     */
    private static CloudBasedCore getAddPermissionCore() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Runs the add-permission action via cell 7.
     */
    private static void runAddPermission(ClanRankAddPermissionAction action) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addPermissionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType addPermissionType() {
        Class<?>[] parameters = {ClanRankAddPermissionAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Player lookup for rank creation, via cell 8.
     */
    private static APIPlayer getCreatePlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for rank creation, via cell 9.
     */
    private static CloudBasedCore getCreateCore() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Runs the create action via cell 10.
     */
    private static void runCreate(ClanRankCreateRankAction action) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createRankType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType createRankType() {
        Class<?>[] parameters = {ClanRankCreateRankAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Player lookup for rank info, via cell 11.
     */
    private static APIPlayer getInfoPlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for rank info, via cell 12.
     */
    private static CloudBasedCore getInfoCore() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Runs the info action via cell 13.
     */
    private static void runInfo(ClanRankInfoAction action) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", rankInfoType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType rankInfoType() {
        Class<?>[] parameters = {ClanRankInfoAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Player lookup for rank deletion, via cell 14.
     */
    private static APIPlayer getDeletePlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for rank deletion, via cell 15.
     */
    private static CloudBasedCore getDeleteCore() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Runs the delete action via cell 16.
     */
    private static void runDelete(ClanRankDeleteRank action) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", deleteRankType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType deleteRankType() {
        Class<?>[] parameters = {ClanRankDeleteRank.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Player lookup for permission removal, via cell 17.
     */
    private static APIPlayer getRemovePermissionPlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for permission removal, via cell 18.
     */
    private static CloudBasedCore getRemovePermissionCore() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Runs the remove-permission action via cell 19.
     */
    private static void runRemovePermission(ClanRankRemovePermissionAction action) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", removePermissionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType removePermissionType() {
        Class<?>[] parameters = {ClanRankRemovePermissionAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Player lookup for renaming, via cell 20.
     */
    private static APIPlayer getRenamePlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for renaming, via cell 21.
     */
    private static CloudBasedCore getRenameCore() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Runs the rename action via cell 22.
     */
    private static void runRename(ClanRankEditNameAction action) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", renameRankType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType renameRankType() {
        Class<?>[] parameters = {ClanRankEditNameAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Player lookup for the sort-id edit, via cell 23.
     */
    private static APIPlayer getSortIdPlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for the sort-id edit, via cell 24.
     */
    private static CloudBasedCore getSortIdCore() {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Runs the sort-id action via cell 25.
     */
    private static void runSortId(ClanRankEditSortIdAction action) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sortIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sortIdType() {
        Class<?>[] parameters = {ClanRankEditSortIdAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Player lookup for assigning a rank, via cell 26.
     */
    private static APIPlayer getSetPlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Core lookup for assigning a rank, via cell 27.
     */
    private static CloudBasedCore getSetCore() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Runs the set-rank action via cell 28, the last of the 29 cells.
     */
    private static void runSet(ClanRankSetAction action) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setRankType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setRankType() {
        Class<?>[] parameters = {ClanRankSetAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Lazily linked cache entry per call site; holds either the resolved value or the linkage error.
    private static final class Linkage {
        /**
         * One slot per helper, numbered 0 to 28. Adding a helper means growing this length and
         * picking an unused index.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(29);
        /**
         * The linked CallSite, or the bootstrap MethodHandle for cell 1. It is null when linking
         * failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed. get rethrows it.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only writes into an empty slot, and the slot is read again afterwards, so
         * racing threads all end up with the first entry stored.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Failure wins over value. A cached error is thrown on every use, so callers never see a
         * null value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks that it returns a CallSite
         * whose target type equals arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected MethodType. Checking it here means a mismatch fails
                // once at link time instead of at each invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. Its result is passed through an identity handle for the class in
         * arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError that matches it, so it can be stored in a
         * cell.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // An existing LinkageError cause is returned as it is, without wrapping.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default. The checks below replace it with a more
            // specific error for access, method and field failures.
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
            // The cause is the original cause if there is one, otherwise the reflective exception
            // itself, so the first failure stays in the trace.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any throwable without checked-exception handling. Because the cast is erased,
         * the original exception is thrown as it is, and the return type lets callers write "throw
         * pass(t)" so the compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
