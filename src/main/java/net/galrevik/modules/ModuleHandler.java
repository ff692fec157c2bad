/*
 * Holds a Core and a per-instance HashMap from classes to Module objects, and offers load, unload,
 * lookup, query, command registration and shutdown on top of them. Nearly every step goes through
 * a private static helper that, on first use, asks a static method of this class with the (Lookup,
 * String, MethodType) to CallSite shape for a call site, caches it in the Linkage table, and then
 * invokes its target with exact types. The static initializer must build the integer table first,
 * then the string table that is sized and indexed by it, then the spec and class tables copied
 * from the strings, because bootstrap reads all of them. loadModules picks module classes from the
 * Environment reported by cloud-core calls and calls load directly for some of them. shutdown
 * walks a copy of a map obtained from the handler.
 */
package net.galrevik.modules;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.PaperCommandManager;

import eu.thesimplecloud.api.service.ICloudService;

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
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import net.galrevik.modules.antialt.AntiAltModule;
import net.galrevik.modules.anticrash.AntiCrashModule;
import net.galrevik.modules.archievements.AchievementModule;
import net.galrevik.modules.chat.ChatModule;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.forum.ForumModule;
import net.galrevik.modules.friend.FriendModule;
import net.galrevik.modules.joinme.JoinMeModule;
import net.galrevik.modules.maintenance.MaintenanceModule;
import net.galrevik.modules.message.MessageModule;
import net.galrevik.modules.motd.MOTDModule;
import net.galrevik.modules.news.NewsModule;
import net.galrevik.modules.party.PartyModule;
import net.galrevik.modules.privateserver.PrivateServerModule;
import net.galrevik.modules.punishment.PunishmentModule;
import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.modules.report.ReportModule;
import net.galrevik.modules.rest.RestModule;
import net.galrevik.modules.serverstatistics.ServerStatisticsModule;
import net.galrevik.modules.sign.SignModule;
import net.galrevik.modules.tablist.TabListModule;
import net.galrevik.modules.vote.VoteModule;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.proxied.ProxiedCommandManager;
import net.galrevik.serverapi.utils.common.Environment;

public class ModuleHandler implements IModuleHandler {

    /**
     * Set once by the constructor. registerCommand gets a Core from this handler through a linked
     * call typed (ModuleHandler) to Core and narrows it to BungeeCore or BukkitCore, so the
     * runtime object has to fit the case that is taken.
     */
    public final Core core;
    /**
     * Filled by initStrings. Its length and every slot position come from ints, so it cannot be
     * built before initInts has run. Null messages, the spec separator and the log texts are all
     * read from here.
     */
    private static String[] strings;
    /**
     * Table of 43 computed integers. The other static tables use these values both as array sizes
     * and as positions, so changing one entry moves every lookup that reads it.
     */
    private static int[] ints;
    /**
     * Starts empty in the constructor and is keyed by raw Class. HashMap has no synchronization of
     * its own, so callers on several threads must order load, unload and shutdown themselves.
     */
    public final HashMap<Class, Module> modules;
    /**
     * Field types for getter and setter specs. When a spec marks a field access, bootstrap parses
     * the spec's third part as an index into this array.
     */
    private static Class[] bootstrapClasses;
    /**
     * Member specs read by bootstrap. Each spec is split on the separator strings[ints[8]] into a
     * class name, a member name, a descriptor or class index, and a part whose length gives the
     * kind.
     */
    private static String[] bootstrapSpecs;

    static {
        initInts();
        initStrings();
        initBootstrapSpecs();
    }

    @Override
    public void load(@NonNull Class clazz) {
        // This explicit check sits alongside the Lombok @NonNull marker. Its message text comes
        // from the decoded strings table, so it depends on the static initializer having finished.
        if (clazz == null) {
            throw new NullPointerException(strings[ints[0]]);
        }
        // A linked (ModuleHandler, Class) to boolean check. When it returns true, load returns
        // before any instance is produced or stored, and nothing is logged.
        if (link0(this, clazz)) return;
        try {
            // link3 turns the class into an Object, which is cast to Module before link1 receives
            // the map from link2, the class and that object. A result that is not a Module fails
            // the cast with ClassCastException, and the catch below receives it.
            link1(link2(this), clazz, (Module) link3(clazz));
            // The instance is read back from a map by class through link5 and handed to link4.
            // link4 therefore works on whatever that map holds for the key, not on the local
            // result of link3.
            link4((Module) link5(link6(this), clazz));
            // Builds the success text by appending strings[ints[1]] and then the String that
            // link11 derives from the class to a fresh StringBuilder, and passes it to link7. This
            // runs only when both earlier steps returned normally.
            link7(link8(link9(link10(new StringBuilder(), strings[ints[1]]), link11(clazz))));
        } catch (Exception exception) {
            // Any Exception from the three steps lands here and goes to link12, including checked
            // ones rethrown unwrapped by Linkage.pass. Errors such as LinkageError or
            // BootstrapMethodError are not caught and leave load.
            link12(exception);
        }
    }

    /**
     * Fills all 43 slots, each with an integer expression evaluated once during class
     * initialization. Later tables read these slots by position, so every slot that is referenced
     * must be set here first.
     */
    private static void initInts() {
        ints = new int[43];

        ints[0] = (0xa4 ^ 0x9a) & ~(0xa2 ^ 0x9c);

        // ints[1] to ints[3] are 1, 2 and 3, taken from string lengths. ints[2] also serves as the
        // mode argument to Cipher.init, where 2 equals Cipher.DECRYPT_MODE, and as the boundary
        // between method kinds and field kinds in bootstrap.
        ints[1] = " ".length();

        ints[2] = "  ".length();

        ints[3] = "   ".length();

        ints[4] = (0x4b ^ 0x45) ^ (0x21 ^ 0x2b);

        ints[5] = (0xdf ^ 0xc7) ^ (0x10 ^ 0xd);

        ints[6] = 0x28 ^ 0x2e;

        ints[7] = (16 + 87 - 20 + 61) ^ (34 + 104 - 37 + 50);

        ints[8] = 0xae ^ 0xa6;

        ints[9] = 0xb7 ^ 0x96;

        ints[10] = (0x2c ^ 0x3c) ^ (0x40 ^ 0x5e);

        ints[11] = (141 + 41 - 105 + 92) ^ (78 + 24 - 78 + 136);

        ints[12] = (0x2f ^ 0x32) ^ (0x86 ^ 0x91);

        ints[13] = 0x52 ^ 0x59;

        ints[14] = (0xdc ^ 0x8b) ^ (0xc8 ^ 0x80);

        ints[15] = 0xa5 ^ 0xa9;

        ints[16] = (4 ^ 0x2d) ^ (0x82 ^ 0xa6);

        ints[17] = 3 ^ 0x11;

        ints[18] = 0x22 ^ 0x2d;

        ints[19] = (24 ^ 0x15) ^ (0xb4 ^ 0xad);

        ints[20] = 0xbc ^ 0xac;

        ints[21] = (105 + 19 - 71 + 85) ^ (144 + 37 - 89 + 54);

        ints[22] = (0x6b ^ 0x9) ^ (0xef ^ 0x9c);

        ints[23] = (0x45 ^ 0x27) ^ (0xc4 ^ 0xb1);

        ints[24] = 0x38 ^ 0x21;

        ints[25] = (0x5f ^ 0x27) ^ (0xd6 ^ 0xbd);

        ints[26] = 0xb3 ^ 0xa6;

        ints[27] = 0x42 ^ 0x54;

        ints[28] = 0x2f ^ 0x35;

        ints[29] = (0x29 ^ 0x64) ^ (0x12 ^ 0x43);

        ints[30] = 0x5b ^ 0x40;

        ints[31] = 0x49 ^ 0x54;

        ints[32] = (84 + 90 - 114 + 100) ^ (101 + 161 - 235 + 163);

        ints[33] = 0x19 ^ 0x39;

        ints[34] = (1 + 186 - 87 + 129) ^ (31 + 73 - -86 + 9);

        ints[35] = (63 + 117 - 99 + 97) ^ (0 + 120 - 68 + 93);

        ints[36] = (0x97 ^ 0x9b) ^ (0x84 ^ 0xac);

        ints[37] = 0x7d ^ 0x58;

        ints[38] = (51 + 72 - 82 + 111) ^ (119 + 152 - 127 + 46);

        ints[39] = 0x26 ^ 1;

        ints[40] = (0x74 ^ 0x9) ^ (0x4f ^ 0x1a);

        ints[41] = (79 + 25 - 91 + 144) ^ (53 + 19 - -106 + 2);

        ints[42] = (0x57 ^ 0x78) ^ (0x2c ^ 0x29);
    }

    @Override
    public void unload(@NonNull Class clazz) {
        // Same guard as in load, but the message comes from strings[ints[2]].
        if (clazz == null) {
            throw new NullPointerException(strings[ints[2]]);
        }
        // This is the reverse of load: unload goes on only when its linked (ModuleHandler, Class)
        // check returns true. For a class the check rejects, unload returns silently without
        // logging.
        if (!link13(this, clazz)) return;
        try {
            // The stored instance is read through link15 and given to link14 before link17
            // receives the map and the class. The per-module call therefore sees the value that is
            // still stored under that class.
            link14((Module) link15(link16(this), clazz));
            link17(link18(this), clazz);
            // Success text: strings[ints[3]] followed by the class text from link23, passed to
            // link19.
            link19(link20(link21(link22(new StringBuilder(), strings[ints[3]]), link23(clazz))));
        } catch (Exception exception) {
            // Unlike load, the failure branch does not pass the exception object on. A message
            // built from strings[ints[4]] and the class text from link28 goes to link24, and the
            // exception itself is dropped.
            link24(link25(link26(link27(new StringBuilder(), strings[ints[4]]), link28(clazz))));
        }
    }

    @Override
    public void loadModules() {
        // Passes strings[ints[6]] to a linked String consumer before any module class is handled.
        link29(strings[ints[6]]);

        // Compares two Environment objects by identity, not with equals. One comes from link30
        // applied to the CloudBasedCore from link31, the other from link32. The seven classes
        // below are handled only when they are different objects.
        if (link30(link31()) != link32()) {
            // Each of these seven calls uses its own cache cell, 34 to 40, even though all share
            // type15. Each one therefore links separately the first time it runs.
            link33(this, FriendModule.class);
            link34(this, ClanModule.class);
            link35(this, MaintenanceModule.class);
            link36(this, MOTDModule.class);
            link37(this, PunishmentModule.class);
            link38(this, PartyModule.class);
            link39(this, ReportModule.class);
        }


        // link43 gives a CloudBasedCore, link42 its Environment, and link41 an int. That int
        // indexes the array from link40, and the element picks the case. For example, an element
        // of 3 handles only PrivateServerModule. An element that is not 1 to 4 matches no case, so
        // nothing more is handled.
        switch (link40()[link41(link42(link43()))]) {
            case 1:

                link44(this, DiscordModule.class);
                link45(this, AntiAltModule.class);
                link46(this, ChatModule.class);
                link47(this, TabListModule.class);
                link48(this, ForumModule.class);
                link49(this, JoinMeModule.class);
                link50(this, NewsModule.class);
                link51(this, MessageModule.class);
                // VoteModule goes through load directly rather than through a linked call site, so
                // it passes load's null check and its linked presence check, and failures reach
                // load's catch.
                this.load(VoteModule.class);
                break;
            case 2:
                link52(this, AchievementModule.class);
                link53(this, ReplayModule.class);
                // Like VoteModule, AntiCrashModule goes through load directly, so any exception it
                // raises is handled inside load instead of leaving loadModules.
                this.load(AntiCrashModule.class);

                // link54 tests the ICloudService that link55 gets from the CloudBasedCore supplied
                // by link56. If the test returns false, case 2 ends after the three classes above.
                // Otherwise PrivateServerModule and SignModule follow.
                if (!link54(link55(link56()))) break;
                link57(this, PrivateServerModule.class);
                link58(this, SignModule.class);
                break;

            case 3:

                // Case 2 also handles PrivateServerModule when the cloud service test passes. Case
                // 3 handles it alone, without that test.
                link59(this, PrivateServerModule.class);
                break;
            case 4:
                link60(this, RestModule.class);
                link61(this, ServerStatisticsModule.class);

                break;
        }


    }

    private static void initStrings() {
        // The length comes from ints[42], so initInts must already have run. decryptDes and
        // decryptCipher print the trace and leave null in a slot when they fail. decryptXor has no
        // catch, so an exception there aborts class initialization with
        // ExceptionInInitializerError.
        strings = new String[ints[42]];

        // Slots are filled out of index order; only the index each line names matters, not the
        // order of the lines.
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptCipher("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[7]] = decryptCipher("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[11]] = decryptXor("", "");
        strings[ints[12]] = decryptCipher("", "");
        strings[ints[13]] = decryptXor("", "");
        strings[ints[15]] = decryptDes("", "");
        strings[ints[16]] = decryptXor("", "");
        strings[ints[10]] = decryptCipher("", "");
        strings[ints[18]] = decryptDes("", "");
        strings[ints[20]] = decryptXor("", "");
        strings[ints[22]] = decryptDes("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[25]] = decryptCipher("", "");
        strings[ints[19]] = decryptCipher("", "");
        strings[ints[26]] = decryptDes("", "");
        strings[ints[27]] = decryptXor("", "");
        strings[ints[23]] = decryptDes("", "");
        strings[ints[21]] = decryptDes("", "");
        strings[ints[24]] = decryptXor("", "");
        strings[ints[28]] = decryptXor("", "");
        strings[ints[30]] = decryptDes("", "");
        strings[ints[29]] = decryptDes("", "");
        strings[ints[31]] = decryptDes("", "");
        strings[ints[32]] = decryptCipher("", "");
        strings[ints[14]] = decryptXor("", "");
        strings[ints[33]] = decryptXor("", "");
        strings[ints[9]] = decryptCipher("", "");
        strings[ints[34]] = decryptDes("", "");
        strings[ints[35]] = decryptCipher("", "");
        strings[ints[36]] = decryptXor("", "");
        strings[ints[37]] = decryptDes("", "");
        strings[ints[38]] = decryptXor("", "");
        strings[ints[39]] = decryptDes("", "");
        strings[ints[40]] = decryptDes("", "");
        strings[ints[41]] = decryptCipher("", "");
    }

    @Override
    public <T> T get(Class<T> clazz) {
        // When the linked (ModuleHandler, Class) check returns false, link63 runs with the same
        // handler and class before the lookup. get can therefore act on the handler and is not a
        // pure read.
        if (!link62(this, clazz)) {
            link63(this, clazz);
        }
        // The Object from link64, given the map and the class, is cast to T without a check. The
        // cast is erased, so a value of another type fails with ClassCastException only where the
        // caller assigns it.
        return (T) link64(link65(this), clazz);
    }

    @Override
    public void registerCommand(BaseCommand baseCommand) {
        // The Core read from this handler gives an Environment, which is mapped to a case through
        // the int array from link66, in the same way as in loadModules. Case 1 registers with the
        // ProxiedCommandManager, case 2 with the PaperCommandManager, and any other case registers
        // nothing.
        switch (link66()[link67(link68(link69(this)))]) {
            case 1:
                // Read the chain from the inside out: link73 gets the handler's Core, link72
                // narrows it to BungeeCore, link71 gets its ProxiedCommandManager, and link70
                // hands that manager the command.
                link70(link71(link72(link73(this))), baseCommand);
                break;
            case 2:
                // Bukkit side of the same chain: link77 gets the Core, link76 gives a BukkitCore,
                // link75 its PaperCommandManager, and link74 receives the manager and the command.
                link74(link75(link76(link77(this))), baseCommand);
                break;
        }
    }

    @Override
    public void registerCommand(String name, Object command) {

    }

    // Resolves a call site from its encoded spec: class, member name, descriptor or field type, and member kind.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String ex, MethodType mt) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as a decimal index into bootstrapSpecs. A name that is
            // not a number throws NumberFormatException, and the catch below turns that into a
            // null return.
            String[] spec = bootstrapSpecs[Integer.parseInt(ex)].split(strings[ints[8]]);
            // Class.forName uses the first spec part and initializes that class if it has not been
            // initialized yet, so the class's static code can run during linking.
            Class<?> c = Class.forName(spec[ints[0]]);
            String name = spec[ints[1]];
            MethodHandle mh = null;
            // The kind is the length of the fourth part, not its content. For example, a fourth
            // part of two characters gives kind 2, which leads to a virtual method lookup.
            int kind = spec[ints[3]].length();
            // Kinds up to ints[2], which is 2, describe methods. For these the third part is read
            // as a JVM method descriptor and resolved with this class's loader. Kind 2 finds a
            // virtual method and smaller kinds a static one.
            if (kind <= ints[2]) {
                MethodType type = MethodType.fromMethodDescriptorString(spec[ints[2]], ModuleHandler.class.getClassLoader());
                if (kind == ints[2]) mh = lookup.findVirtual(c, name, type);
                else
                    mh = lookup.findStatic(c, name, type);
            } else {
                // Field kinds read the third part as an index into bootstrapClasses to get the
                // field type. An index outside the array throws ArrayIndexOutOfBoundsException,
                // which also ends in a null return.
                Class type = bootstrapClasses[Integer.parseInt(spec[ints[2]])];
                // Kind 3 (ints[3]) finds an instance getter. The kinds in ints[4] and ints[5] find
                // a static getter and an instance setter. Any other field kind falls through to a
                // static setter.
                if (kind == ints[3]) mh = lookup.findGetter(c, name, type);
                else if (kind == ints[4]) mh = lookup.findStaticGetter(c, name, type);
                else if (kind == ints[5]) mh = lookup.findSetter(c, name, type);
                else mh = lookup.findStaticSetter(c, name, type);
            }
            // A ConstantCallSite keeps its target permanently. This fits Linkage, which never
            // relinks a cell once it is filled.
            return new ConstantCallSite(mh);
        } catch (final Exception exception) {
            // On any failure the trace is printed and null is returned. Linkage.link then finds
            // that null is not a CallSite and throws a ClassCastException wrapped in
            // BootstrapMethodError, which the calling link method stores in its cell.
            exception.printStackTrace();
        }
        return null;
    }

    private static void initBootstrapSpecs() {
        // Sized by ints[9]. Every spec slot is copied from a strings slot at a different index, so
        // both tables must already exist and the index pairs must stay in step.
        bootstrapSpecs = new String[ints[9]];

        bootstrapSpecs[ints[10]] = strings[ints[11]];

        bootstrapSpecs[ints[6]] = strings[ints[12]];

        bootstrapSpecs[ints[12]] = strings[ints[13]];

        bootstrapSpecs[ints[14]] = strings[ints[15]];

        bootstrapSpecs[ints[15]] = strings[ints[16]];

        bootstrapSpecs[ints[0]] = strings[ints[10]];

        bootstrapSpecs[ints[17]] = strings[ints[18]];

        bootstrapSpecs[ints[19]] = strings[ints[20]];

        bootstrapSpecs[ints[21]] = strings[ints[22]];

        bootstrapSpecs[ints[23]] = strings[ints[17]];

        bootstrapSpecs[ints[24]] = strings[ints[25]];

        bootstrapSpecs[ints[26]] = strings[ints[19]];

        bootstrapSpecs[ints[11]] = strings[ints[26]];

        bootstrapSpecs[ints[18]] = strings[ints[27]];

        bootstrapSpecs[ints[28]] = strings[ints[23]];

        bootstrapSpecs[ints[5]] = strings[ints[21]];

        bootstrapSpecs[ints[29]] = strings[ints[24]];

        bootstrapSpecs[ints[20]] = strings[ints[28]];

        bootstrapSpecs[ints[16]] = strings[ints[30]];

        bootstrapSpecs[ints[25]] = strings[ints[29]];

        bootstrapSpecs[ints[8]] = strings[ints[31]];

        bootstrapSpecs[ints[30]] = strings[ints[32]];

        bootstrapSpecs[ints[3]] = strings[ints[14]];

        bootstrapSpecs[ints[27]] = strings[ints[33]];

        bootstrapSpecs[ints[1]] = strings[ints[9]];

        bootstrapSpecs[ints[13]] = strings[ints[34]];

        bootstrapSpecs[ints[7]] = strings[ints[35]];

        bootstrapSpecs[ints[31]] = strings[ints[36]];

        bootstrapSpecs[ints[33]] = strings[ints[37]];

        bootstrapSpecs[ints[22]] = strings[ints[38]];

        bootstrapSpecs[ints[32]] = strings[ints[39]];

        bootstrapSpecs[ints[2]] = strings[ints[40]];

        bootstrapSpecs[ints[4]] = strings[ints[41]];

        // Sized by ints[4] and filled with four entries. A field spec's third part must be one of
        // the indices used below to select Environment, int[], Core or HashMap.
        bootstrapClasses = new Class[ints[4]];

        bootstrapClasses[ints[2]] = Environment.class;

        bootstrapClasses[ints[3]] = int[].class;

        bootstrapClasses[ints[0]] = Core.class;

        bootstrapClasses[ints[1]] = HashMap.class;
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The key is the UTF-8 bytes of key, hashed by MessageDigest. Arrays.copyOf then cuts
            // the digest, or pads it with zero bytes, to ints[8] bytes, because DES key material
            // must be eight bytes long.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher decipher = Cipher.getInstance("DES");
            // ints[2] is 2, which is the value of Cipher.DECRYPT_MODE.
            decipher.init(ints[2], keySpec);
            // The input is Base64 text. The deciphered bytes are read back as UTF-8, so the stored
            // string is text, not raw bytes.
            return new String(decipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, such as bad Base64 or wrong padding, prints the trace and returns null.
            // That null is then stored in the strings slot and shows up wherever that slot is
            // later read.
            exception.printStackTrace();
            return null;
        }
    }

    public HashMap<Class, Module> getModules() {
        // Returns the HashMap that the linked (ModuleHandler) to HashMap call gives back. Nothing
        // here copies it, so changes the caller makes reach that same map object.
        return link78(this);
    }

    private static String decryptXor(String encoded, String key) {
        // The Base64 text is decoded and read as UTF-8 before the XOR step, so the XOR works on
        // chars, not on raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder build = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // n is the key position and grows by one for each char, and the key char used is
        // keyChars[n % keyChars.length]. For example, with a three-char key the char at n = 4 uses
        // key char 1, and the pattern repeats every three chars.
        int n = ints[0];
        for (char c : encoded.toCharArray()) {
            build.append((char) (c ^ keyChars[n % keyChars.length]));
            n++;
        }
        return String.valueOf(build);
    }

    @Override
    public boolean isLoaded(@NonNull Class clazz) {
        // Same guard as in load, with the message from strings[ints[5]].
        if (clazz == null) {
            throw new NullPointerException(strings[ints[5]]);
        }
        // Answers with a linked (HashMap, Object) to boolean call on the map from link80 and the
        // class. This does not go through the linked presence check that load and get use.
        return link79(link80(this), clazz);
    }

    public ModuleHandler(Core core) {
        // The core is stored as given. The map starts empty, and nothing is loaded until load or
        // loadModules runs.
        this.core = core;
        modules = new HashMap<>();
    }

    private static String decryptCipher(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest output is used as key material without cutting
            // it, so its length must suit the cipher that the algorithm name selects.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher decipher = Cipher.getInstance("");
            decipher.init(ints[2], keySpec);
            return new String(decipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Same failure handling as decryptDes: the trace is printed and null is returned into
            // the calling slot.
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public void shutdown() {
        // A linked String consumer receives strings[ints[7]] before any key is handled.
        link81(strings[ints[7]]);
        // The map from link82 is first copied into a new HashMap, so the per-key calls below
        // iterate a snapshot. Changes those calls make to the handler's map cannot break this
        // iteration with ConcurrentModificationException.
        final HashMap<Class, Object> modules = new HashMap<>(link82(this));
        // link83 receives the snapshot and a BiConsumer. The lambda ignores the value and passes
        // the key, cast to Class, to link84 together with this handler.
        link83(modules, (k, v) -> link84(this, (Class) k));
    }

    // Caches each linked call site (or its linkage failure) by call index.
    private static final class Linkage {
        /**
         * One cell per call index, 86 in all. Cell 0 belongs to link0, cell 1 to bootstrapHandle,
         * and cell i + 1 to link i for i from 1 to 84. Adding a call site therefore needs a larger
         * array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(86);
        /**
         * Only one of value and error matters per cell. A successful link stores a value with a
         * null error, and a failed one stores a null value with the error.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only on an empty cell. When two threads link the same index at
         * once, the first stored result wins and both get it through cells.get(i); the other
         * thread's result is discarded.
         */
        static Linkage keep(final int i, final Object v, final LinkageError e) {
            cells.compareAndSet(i, null, new Linkage(v, e));
            return cells.get(i);
        }

        Object get() {
            // A stored error is thrown again on every later use, so a call site that failed to
            // link stays failed for the life of the class.
            if (this.error != null) throw this.error;
            else return this.value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks the result before it is
         * cached: it must be a CallSite whose target type equals args[2]. For example, a target
         * typed (ModuleHandler, Class) to void offered for type1, which returns boolean, fails
         * with WrongMethodTypeException.
         */
        static Object link(final MethodHandle b, final Object... args) {
            try {
                final Object invoked = b.invokeWithArguments(args);
                if (!(invoked instanceof CallSite)) throw new ClassCastException();
                if (!(((CallSite) invoked).getTarget().type().equals(args[2])))
                    throw new WrongMethodTypeException();
                return invoked;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires the bootstrap handle to take at least two parameters with a Lookup first, then
         * invokes it. The result goes through an identity handle for the class in args[2], so a
         * result of another type raises ClassCastException, which ends up wrapped in
         * BootstrapMethodError.
         */
        static Object constant(final MethodHandle b, final Object... args) {
            try {
                if (b.type().parameterCount() < 2 || b.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) args[2]).invoke(b.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException e) {
            // A cause that already is a LinkageError is returned as it is. Otherwise the exception
            // type picks the error: IllegalAccessException gives IllegalAccessError,
            // NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
            // NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError t = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) t = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) t = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) t = new NoSuchFieldError(e.getMessage());
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself, so the stack trace still shows the lookup failure.
            t.initCause(e.getCause() == null ? e : e.getCause());
            return t;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(final Throwable e) throws T {
            // The cast to T is erased, so the throwable leaves as itself. Callers write throw
            // Linkage.pass(t) so the compiler sees the statement end the method.
            throw (T) e;
        }
    }
    /**
     * Every linkN method repeats this pattern. It reads its cell and, on first use, links with the
     * bootstrap handle, a fresh lookup of this class, an empty name and the expected type. It
     * stores either the call site or the LinkageError, then invokes the cached target. This one is
     * typed (ModuleHandler, Class) to boolean and is the guard that load checks.
     */
    private static boolean link0(ModuleHandler moduleHandler, Class clazz) {
        Linkage l0 = Linkage.cells.get(0);
        if (l0 == null) {
            try {
                // A failure to obtain the bootstrap handle itself arrives here as a LinkageError
                // as well, so it is cached in this cell too.
                l0 = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type1()), null);
            } catch (final LinkageError e) {

                l0 = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's static types to match type1 exactly: ModuleHandler and
            // Class arguments and a boolean result cast. Changing either one throws
            // WrongMethodTypeException on every call.
            return (boolean) ((CallSite) l0.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            // Whatever the target throws, checked or not, leaves unwrapped through Linkage.pass.
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 1 caches the handle of a static method of this class with the type0 signature. Each
     * linkN asks for it only while its own cell is empty, so once every cell is filled this method
     * is no longer called.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage l1 = Linkage.cells.get(1);
        if (l1 == null) {
            try {
                l1 = Linkage.keep(1, MethodHandles.lookup().findStatic(ModuleHandler.class, "", type0()), null);
            } catch (final ReflectiveOperationException e) {

                // A failed lookup is stored as the LinkageError that Linkage.failure derives, so
                // later callers get the same error from l1.get().
                l1 = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final LinkageError e) {

                l1 = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) l1.get();
    }
    private static MethodType type0() {
        // Lookup, call-site name and expected type go in, and a CallSite comes out. Linkage.link
        // passes its arguments in exactly this order.
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};

        return MethodType.methodType(CallSite.class, params);
    }
    private static MethodType type1() {
        // Shape of the guards used by load (link0), unload (link13) and get (link62).
        Class<?>[] params = {ModuleHandler.class, Class.class};

        return MethodType.methodType(boolean.class, params);
    }
    /**
     * Three-argument (HashMap, Object, Object) to Object call. load uses it with the map, the
     * class and the new module, and ignores the result.
     */
    private static Object link1(HashMap hashMap, Object o, Object o1) {
        Linkage l2 = Linkage.cells.get(2);
        if (l2 == null) {
            try {
                l2 = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type2()), null);
            } catch (final LinkageError e) {

                l2 = Linkage.keep(2, null, e);
            }
        }
        try {
            return (Object) ((CallSite) l2.get()).getTarget().invokeExact(hashMap, o, o1);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type2() {
        Class<?>[] params = {HashMap.class, Object.class, Object.class};

        return MethodType.methodType(Object.class, params);
    }
    /**
     * Gives load its first HashMap. It shares type3 with link6, link16, link18, link65, link78,
     * link80 and link82, but each of them has its own cell.
     */
    private static HashMap link2(ModuleHandler moduleHandler) {
        Linkage l3 = Linkage.cells.get(3);
        if (l3 == null) {
            try {
                l3 = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type3()), null);
            } catch (final LinkageError e) {

                l3 = Linkage.keep(3, null, e);
            }
        }
        try {
            return (HashMap) ((CallSite) l3.get()).getTarget().invokeExact(moduleHandler);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type3() {
        Class<?>[] params = {ModuleHandler.class};

        return MethodType.methodType(HashMap.class, params);
    }
    /**
     * Turns a Class into an Object. load casts the result to Module, so this target's result
     * decides whether load goes on or fails with ClassCastException.
     */
    private static Object link3(Class clazz) {
        Linkage l4 = Linkage.cells.get(4);
        if (l4 == null) {
            try {
                l4 = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type4()), null);
            } catch (final LinkageError e) {

                l4 = Linkage.keep(4, null, e);
            }
        }
        try {
            return (Object) ((CallSite) l4.get()).getTarget().invokeExact(clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type4() {
        Class<?>[] params = {Class.class};

        return MethodType.methodType(Object.class, params);
    }
    /**
     * Void call on the Module that load reads back from the map. It runs before the success text
     * is built, so a failure here skips the message and goes to load's catch.
     */
    private static void link4(Module module) {
        Linkage l5 = Linkage.cells.get(5);
        if (l5 == null) {
            try {
                l5 = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type5()), null);
            } catch (final LinkageError e) {

                l5 = Linkage.keep(5, null, e);
            }
        }
        try {
            ((CallSite) l5.get()).getTarget().invokeExact(module);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type5() {
        // Shape shared by link4 and link14, the per-module calls in load and unload.
        Class<?>[] params = {Module.class};

        return MethodType.methodType(void.class, params);
    }
    /**
     * (HashMap, Object) to Object read used by load. type6 is shared with link15, link17 and
     * link64.
     */
    private static Object link5(HashMap hashMap, Object o) {
        Linkage l6 = Linkage.cells.get(6);
        if (l6 == null) {
            try {
                l6 = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type6()), null);
            } catch (final LinkageError e) {

                l6 = Linkage.keep(6, null, e);
            }
        }
        try {
            return (Object) ((CallSite) l6.get()).getTarget().invokeExact(hashMap, o);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type6() {
        Class<?>[] params = {HashMap.class, Object.class};

        return MethodType.methodType(Object.class, params);
    }
    /**
     * Second map read in load. It is typed like link2 but has its own cell 7, so its target is
     * linked on its own.
     */
    private static HashMap link6(ModuleHandler moduleHandler) {
        Linkage l7 = Linkage.cells.get(7);
        if (l7 == null) {
            try {
                l7 = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type3()), null);
            } catch (final LinkageError e) {

                l7 = Linkage.keep(7, null, e);
            }
        }
        try {
            return (HashMap) ((CallSite) l7.get()).getTarget().invokeExact(moduleHandler);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Receives load's finished success text. It is reached only when link1 and link4 returned
     * normally.
     */
    private static void link7(String string) {
        Linkage l8 = Linkage.cells.get(8);
        if (l8 == null) {
            try {
                l8 = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type7()), null);
            } catch (final LinkageError e) {

                l8 = Linkage.keep(8, null, e);
            }
        }
        try {
            ((CallSite) l8.get()).getTarget().invokeExact(string);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type7() {
        Class<?>[] params = {String.class};

        return MethodType.methodType(void.class, params);
    }
    /**
     * Turns the StringBuilder into the final String for load's message. unload uses link20, and
     * its failure branch link25, for the same step.
     */
    private static String link8(StringBuilder stringBuilder) {
        Linkage l9 = Linkage.cells.get(9);
        if (l9 == null) {
            try {
                l9 = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type8()), null);
            } catch (final LinkageError e) {

                l9 = Linkage.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) l9.get()).getTarget().invokeExact(stringBuilder);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type8() {
        Class<?>[] params = {StringBuilder.class};

        return MethodType.methodType(String.class, params);
    }
    /**
     * Appends the class text second; load nests it around link10, which appends the fixed text
     * first.
     */
    private static StringBuilder link9(StringBuilder stringBuilder, String string) {
        Linkage l10 = Linkage.cells.get(10);
        if (l10 == null) {
            try {
                l10 = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type9()), null);
            } catch (final LinkageError e) {

                l10 = Linkage.keep(10, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l10.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type9() {
        Class<?>[] params = {StringBuilder.class, String.class};

        return MethodType.methodType(StringBuilder.class, params);
    }
    /**
     * Appends strings[ints[1]] to the fresh StringBuilder in load. It shares type9 with link9,
     * link21, link22, link26 and link27.
     */
    private static StringBuilder link10(StringBuilder stringBuilder, String string) {
        Linkage l11 = Linkage.cells.get(11);
        if (l11 == null) {
            try {
                l11 = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type9()), null);
            } catch (final LinkageError e) {

                l11 = Linkage.keep(11, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l11.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Class) to String. load appends its result after the fixed text.
     */
    private static String link11(Class clazz) {
        Linkage l12 = Linkage.cells.get(12);
        if (l12 == null) {
            try {
                l12 = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type10()), null);
            } catch (final LinkageError e) {

                l12 = Linkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) l12.get()).getTarget().invokeExact(clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type10() {
        Class<?>[] params = {Class.class};

        return MethodType.methodType(String.class, params);
    }
    /**
     * Receives the Exception caught in load. A throwable from this call itself propagates out of
     * load.
     */
    private static void link12(Exception exc) {
        Linkage l13 = Linkage.cells.get(13);
        if (l13 == null) {
            try {
                l13 = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type11()), null);
            } catch (final LinkageError e) {

                l13 = Linkage.keep(13, null, e);
            }
        }
        try {
            ((CallSite) l13.get()).getTarget().invokeExact(exc);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type11() {
        Class<?>[] params = {Exception.class};

        return MethodType.methodType(void.class, params);
    }
    /**
     * Guard for unload with the same type as link0 but a separate cell 14, so it may resolve to a
     * different target than load's guard.
     */
    private static boolean link13(ModuleHandler moduleHandler, Class clazz) {
        Linkage l14 = Linkage.cells.get(14);
        if (l14 == null) {
            try {
                l14 = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type1()), null);
            } catch (final LinkageError e) {

                l14 = Linkage.keep(14, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) l14.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Per-module call in unload, given the instance read back through link15 before link17 runs.
     */
    private static void link14(Module module) {
        Linkage l15 = Linkage.cells.get(15);
        if (l15 == null) {
            try {
                l15 = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type5()), null);
            } catch (final LinkageError e) {

                l15 = Linkage.keep(15, null, e);
            }
        }
        try {
            ((CallSite) l15.get()).getTarget().invokeExact(module);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Map read in unload that yields the instance for link14. Its result is cast to Module, so a
     * non-Module value fails the cast.
     */
    private static Object link15(HashMap hashMap, Object o) {
        Linkage l16 = Linkage.cells.get(16);
        if (l16 == null) {
            try {
                l16 = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type6()), null);
            } catch (final LinkageError e) {

                l16 = Linkage.keep(16, null, e);
            }
        }
        try {
            return (Object) ((CallSite) l16.get()).getTarget().invokeExact(hashMap, o);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Supplies the map that link15 reads in unload.
     */
    private static HashMap link16(ModuleHandler moduleHandler) {
        Linkage l17 = Linkage.cells.get(17);
        if (l17 == null) {
            try {
                l17 = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type3()), null);
            } catch (final LinkageError e) {

                l17 = Linkage.keep(17, null, e);
            }
        }
        try {
            return (HashMap) ((CallSite) l17.get()).getTarget().invokeExact(moduleHandler);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Called by unload with the map from link18 and the class, after link14. Its Object result is
     * ignored.
     */
    private static Object link17(HashMap hashMap, Object o) {
        Linkage l18 = Linkage.cells.get(18);
        if (l18 == null) {
            try {
                l18 = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type6()), null);
            } catch (final LinkageError e) {

                l18 = Linkage.keep(18, null, e);
            }
        }
        try {
            return (Object) ((CallSite) l18.get()).getTarget().invokeExact(hashMap, o);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Supplies the map for link17. It is a separate linked read from link16, taken after link14
     * has run.
     */
    private static HashMap link18(ModuleHandler moduleHandler) {
        Linkage l19 = Linkage.cells.get(19);
        if (l19 == null) {
            try {
                l19 = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type3()), null);
            } catch (final LinkageError e) {

                l19 = Linkage.keep(19, null, e);
            }
        }
        try {
            return (HashMap) ((CallSite) l19.get()).getTarget().invokeExact(moduleHandler);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Receives unload's finished success text.
     */
    private static void link19(String string) {
        Linkage l20 = Linkage.cells.get(20);
        if (l20 == null) {
            try {
                l20 = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type7()), null);
            } catch (final LinkageError e) {

                l20 = Linkage.keep(20, null, e);
            }
        }
        try {
            ((CallSite) l20.get()).getTarget().invokeExact(string);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Finishes unload's success text as a String for link19.
     */
    private static String link20(StringBuilder stringBuilder) {
        Linkage l21 = Linkage.cells.get(21);
        if (l21 == null) {
            try {
                l21 = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type8()), null);
            } catch (final LinkageError e) {

                l21 = Linkage.keep(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) l21.get()).getTarget().invokeExact(stringBuilder);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Appends the class text from link23 after the fixed text in unload's success message.
     */
    private static StringBuilder link21(StringBuilder stringBuilder, String string) {
        Linkage l22 = Linkage.cells.get(22);
        if (l22 == null) {
            try {
                l22 = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type9()), null);
            } catch (final LinkageError e) {

                l22 = Linkage.keep(22, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l22.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Appends strings[ints[3]] to the fresh StringBuilder in unload.
     */
    private static StringBuilder link22(StringBuilder stringBuilder, String string) {
        Linkage l23 = Linkage.cells.get(23);
        if (l23 == null) {
            try {
                l23 = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type9()), null);
            } catch (final LinkageError e) {

                l23 = Linkage.keep(23, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l23.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Class) to String giving the class text for unload's success message.
     */
    private static String link23(Class clazz) {
        Linkage l24 = Linkage.cells.get(24);
        if (l24 == null) {
            try {
                l24 = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type10()), null);
            } catch (final LinkageError e) {

                l24 = Linkage.keep(24, null, e);
            }
        }
        try {
            return (String) ((CallSite) l24.get()).getTarget().invokeExact(clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Receives unload's failure text instead of the exception, which unload does not pass on.
     */
    private static void link24(String string) {
        Linkage l25 = Linkage.cells.get(25);
        if (l25 == null) {
            try {
                l25 = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type7()), null);
            } catch (final LinkageError e) {

                l25 = Linkage.keep(25, null, e);
            }
        }
        try {
            ((CallSite) l25.get()).getTarget().invokeExact(string);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Finishes unload's failure text as a String for link24.
     */
    private static String link25(StringBuilder stringBuilder) {
        Linkage l26 = Linkage.cells.get(26);
        if (l26 == null) {
            try {
                l26 = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type8()), null);
            } catch (final LinkageError e) {

                l26 = Linkage.keep(26, null, e);
            }
        }
        try {
            return (String) ((CallSite) l26.get()).getTarget().invokeExact(stringBuilder);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Appends the class text from link28 after the fixed failure text.
     */
    private static StringBuilder link26(StringBuilder stringBuilder, String string) {
        Linkage l27 = Linkage.cells.get(27);
        if (l27 == null) {
            try {
                l27 = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type9()), null);
            } catch (final LinkageError e) {

                l27 = Linkage.keep(27, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l27.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Appends strings[ints[4]] to the fresh StringBuilder in unload's catch.
     */
    private static StringBuilder link27(StringBuilder stringBuilder, String string) {
        Linkage l28 = Linkage.cells.get(28);
        if (l28 == null) {
            try {
                l28 = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type9()), null);
            } catch (final LinkageError e) {

                l28 = Linkage.keep(28, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) l28.get()).getTarget().invokeExact(stringBuilder, string);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Class) to String giving the class text for unload's failure message.
     */
    private static String link28(Class clazz) {
        Linkage l29 = Linkage.cells.get(29);
        if (l29 == null) {
            try {
                l29 = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type10()), null);
            } catch (final LinkageError e) {

                l29 = Linkage.keep(29, null, e);
            }
        }
        try {
            return (String) ((CallSite) l29.get()).getTarget().invokeExact(clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Receives loadModules' opening text before any class is handled.
     */
    private static void link29(String string) {
        Linkage l30 = Linkage.cells.get(30);
        if (l30 == null) {
            try {
                l30 = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type7()), null);
            } catch (final LinkageError e) {

                l30 = Linkage.keep(30, null, e);
            }
        }
        try {
            ((CallSite) l30.get()).getTarget().invokeExact(string);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (CloudBasedCore) to Environment. Its result is the left side of the identity comparison in
     * loadModules.
     */
    private static Environment link30(CloudBasedCore cloudBasedCore) {
        Linkage l31 = Linkage.cells.get(31);
        if (l31 == null) {
            try {
                l31 = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type12()), null);
            } catch (final LinkageError e) {

                l31 = Linkage.keep(31, null, e);
            }
        }
        try {
            return (Environment) ((CallSite) l31.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type12() {
        // Shape shared by link30 and link42, both of which turn a CloudBasedCore into an
        // Environment.
        Class<?>[] params = {CloudBasedCore.class};

        return MethodType.methodType(Environment.class, params);
    }
    /**
     * No-argument call returning a CloudBasedCore. link43 and link56 use the same type13 but have
     * their own cells, so each of the three may resolve to a different target.
     */
    private static CloudBasedCore link31() {
        Linkage l32 = Linkage.cells.get(32);
        if (l32 == null) {
            try {
                l32 = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type13()), null);
            } catch (final LinkageError e) {

                l32 = Linkage.keep(32, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) l32.get()).getTarget().invokeExact();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type13() {
        Class<?>[] params = {};

        return MethodType.methodType(CloudBasedCore.class, params);
    }
    /**
     * No-argument call giving the Environment that loadModules compares against by identity.
     */
    private static Environment link32() {
        Linkage l33 = Linkage.cells.get(33);
        if (l33 == null) {
            try {
                l33 = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type14()), null);
            } catch (final LinkageError e) {

                l33 = Linkage.keep(33, null, e);
            }
        }
        try {
            return (Environment) ((CallSite) l33.get()).getTarget().invokeExact();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type14() {
        Class<?>[] params = {};

        return MethodType.methodType(Environment.class, params);
    }
    /**
     * Handles FriendModule.class, the first of the seven (ModuleHandler, Class) void calls in
     * loadModules' shared block.
     */
    private static void link33(ModuleHandler moduleHandler, Class clazz) {
        Linkage l34 = Linkage.cells.get(34);
        if (l34 == null) {
            try {
                l34 = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l34 = Linkage.keep(34, null, e);
            }
        }
        try {
            ((CallSite) l34.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type15() {
        // Shape of every module call from loadModules, get and shutdown: ModuleHandler and Class
        // in, nothing back. It is used by link33 to link39, link44 to link53, link57 to link61,
        // link63 and link84.
        Class<?>[] params = {ModuleHandler.class, Class.class};

        return MethodType.methodType(void.class, params);
    }
    /**
     * Handles ClanModule.class in the shared block, through cell 35.
     */
    private static void link34(ModuleHandler moduleHandler, Class clazz) {
        Linkage l35 = Linkage.cells.get(35);
        if (l35 == null) {
            try {
                l35 = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l35 = Linkage.keep(35, null, e);
            }
        }
        try {
            ((CallSite) l35.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Handles MaintenanceModule.class in the shared block, through cell 36.
     */
    private static void link35(ModuleHandler moduleHandler, Class clazz) {
        Linkage l36 = Linkage.cells.get(36);
        if (l36 == null) {
            try {
                l36 = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l36 = Linkage.keep(36, null, e);
            }
        }
        try {
            ((CallSite) l36.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Handles MOTDModule.class in the shared block, through cell 37.
     */
    private static void link36(ModuleHandler moduleHandler, Class clazz) {
        Linkage l37 = Linkage.cells.get(37);
        if (l37 == null) {
            try {
                l37 = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l37 = Linkage.keep(37, null, e);
            }
        }
        try {
            ((CallSite) l37.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Handles PunishmentModule.class in the shared block, through cell 38.
     */
    private static void link37(ModuleHandler moduleHandler, Class clazz) {
        Linkage l38 = Linkage.cells.get(38);
        if (l38 == null) {
            try {
                l38 = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l38 = Linkage.keep(38, null, e);
            }
        }
        try {
            ((CallSite) l38.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Handles PartyModule.class in the shared block, through cell 39.
     */
    private static void link38(ModuleHandler moduleHandler, Class clazz) {
        Linkage l39 = Linkage.cells.get(39);
        if (l39 == null) {
            try {
                l39 = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l39 = Linkage.keep(39, null, e);
            }
        }
        try {
            ((CallSite) l39.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Handles ReportModule.class, the last call of the shared block, through cell 40.
     */
    private static void link39(ModuleHandler moduleHandler, Class clazz) {
        Linkage l40 = Linkage.cells.get(40);
        if (l40 == null) {
            try {
                l40 = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l40 = Linkage.keep(40, null, e);
            }
        }
        try {
            ((CallSite) l40.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Supplies the int array that turns link41's value into a case number in loadModules.
     * registerCommand uses link66 for the same role, with a separate cell.
     */
    private static int[] link40() {
        Linkage l41 = Linkage.cells.get(41);
        if (l41 == null) {
            try {
                l41 = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type16()), null);
            } catch (final LinkageError e) {

                l41 = Linkage.keep(41, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) l41.get()).getTarget().invokeExact();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type16() {
        Class<?>[] params = {};

        return MethodType.methodType(int[].class, params);
    }
    /**
     * (Environment) to int. Its result is used as the array index, so a value outside the array
     * throws ArrayIndexOutOfBoundsException before any case runs.
     */
    private static int link41(Environment environment) {
        Linkage l42 = Linkage.cells.get(42);
        if (l42 == null) {
            try {
                l42 = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type17()), null);
            } catch (final LinkageError e) {

                l42 = Linkage.keep(42, null, e);
            }
        }
        try {
            return (int) ((CallSite) l42.get()).getTarget().invokeExact(environment);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type17() {
        Class<?>[] params = {Environment.class};

        return MethodType.methodType(int.class, params);
    }
    /**
     * Gives the Environment used for loadModules' switch. It is linked separately from link30,
     * though both share type12.
     */
    private static Environment link42(CloudBasedCore cloudBasedCore) {
        Linkage l43 = Linkage.cells.get(43);
        if (l43 == null) {
            try {
                l43 = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type12()), null);
            } catch (final LinkageError e) {

                l43 = Linkage.keep(43, null, e);
            }
        }
        try {
            return (Environment) ((CallSite) l43.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Supplies the CloudBasedCore for the switch in loadModules.
     */
    private static CloudBasedCore link43() {
        Linkage l44 = Linkage.cells.get(44);
        if (l44 == null) {
            try {
                l44 = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type13()), null);
            } catch (final LinkageError e) {

                l44 = Linkage.keep(44, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) l44.get()).getTarget().invokeExact();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 1: handles DiscordModule.class.
     */
    private static void link44(ModuleHandler moduleHandler, Class clazz) {
        Linkage l45 = Linkage.cells.get(45);
        if (l45 == null) {
            try {
                l45 = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l45 = Linkage.keep(45, null, e);
            }
        }
        try {
            ((CallSite) l45.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 1: handles AntiAltModule.class.
     */
    private static void link45(ModuleHandler moduleHandler, Class clazz) {
        Linkage l46 = Linkage.cells.get(46);
        if (l46 == null) {
            try {
                l46 = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l46 = Linkage.keep(46, null, e);
            }
        }
        try {
            ((CallSite) l46.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 1: handles ChatModule.class.
     */
    private static void link46(ModuleHandler moduleHandler, Class clazz) {
        Linkage l47 = Linkage.cells.get(47);
        if (l47 == null) {
            try {
                l47 = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l47 = Linkage.keep(47, null, e);
            }
        }
        try {
            ((CallSite) l47.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 1: handles TabListModule.class.
     */
    private static void link47(ModuleHandler moduleHandler, Class clazz) {
        Linkage l48 = Linkage.cells.get(48);
        if (l48 == null) {
            try {
                l48 = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l48 = Linkage.keep(48, null, e);
            }
        }
        try {
            ((CallSite) l48.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 1: handles ForumModule.class.
     */
    private static void link48(ModuleHandler moduleHandler, Class clazz) {
        Linkage l49 = Linkage.cells.get(49);
        if (l49 == null) {
            try {
                l49 = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l49 = Linkage.keep(49, null, e);
            }
        }
        try {
            ((CallSite) l49.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 1: handles JoinMeModule.class.
     */
    private static void link49(ModuleHandler moduleHandler, Class clazz) {
        Linkage l50 = Linkage.cells.get(50);
        if (l50 == null) {
            try {
                l50 = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l50 = Linkage.keep(50, null, e);
            }
        }
        try {
            ((CallSite) l50.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 1: handles NewsModule.class.
     */
    private static void link50(ModuleHandler moduleHandler, Class clazz) {
        Linkage l51 = Linkage.cells.get(51);
        if (l51 == null) {
            try {
                l51 = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l51 = Linkage.keep(51, null, e);
            }
        }
        try {
            ((CallSite) l51.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 1: handles MessageModule.class, just before VoteModule goes through load directly.
     */
    private static void link51(ModuleHandler moduleHandler, Class clazz) {
        Linkage l52 = Linkage.cells.get(52);
        if (l52 == null) {
            try {
                l52 = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l52 = Linkage.keep(52, null, e);
            }
        }
        try {
            ((CallSite) l52.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 2: handles AchievementModule.class before any cloud service test.
     */
    private static void link52(ModuleHandler moduleHandler, Class clazz) {
        Linkage l53 = Linkage.cells.get(53);
        if (l53 == null) {
            try {
                l53 = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l53 = Linkage.keep(53, null, e);
            }
        }
        try {
            ((CallSite) l53.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 2: handles ReplayModule.class before any cloud service test.
     */
    private static void link53(ModuleHandler moduleHandler, Class clazz) {
        Linkage l54 = Linkage.cells.get(54);
        if (l54 == null) {
            try {
                l54 = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l54 = Linkage.keep(54, null, e);
            }
        }
        try {
            ((CallSite) l54.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (ICloudService) to boolean. A true result lets case 2 go on to PrivateServerModule and
     * SignModule.
     */
    private static boolean link54(ICloudService iCloudService) {
        Linkage l55 = Linkage.cells.get(55);
        if (l55 == null) {
            try {
                l55 = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type18()), null);
            } catch (final LinkageError e) {

                l55 = Linkage.keep(55, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) l55.get()).getTarget().invokeExact(iCloudService);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type18() {
        Class<?>[] params = {ICloudService.class};

        return MethodType.methodType(boolean.class, params);
    }
    /**
     * Gives the ICloudService that link54 tests, taken from the CloudBasedCore supplied by link56.
     */
    private static ICloudService link55(CloudBasedCore cloudBasedCore) {
        Linkage l56 = Linkage.cells.get(56);
        if (l56 == null) {
            try {
                l56 = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type19()), null);
            } catch (final LinkageError e) {

                l56 = Linkage.keep(56, null, e);
            }
        }
        try {
            return (ICloudService) ((CallSite) l56.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type19() {
        Class<?>[] params = {CloudBasedCore.class};

        return MethodType.methodType(ICloudService.class, params);
    }
    /**
     * Supplies the CloudBasedCore for case 2's cloud service test, through its own cell 57.
     */
    private static CloudBasedCore link56() {
        Linkage l57 = Linkage.cells.get(57);
        if (l57 == null) {
            try {
                l57 = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type13()), null);
            } catch (final LinkageError e) {

                l57 = Linkage.keep(57, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) l57.get()).getTarget().invokeExact();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 2, after a passing service test: handles PrivateServerModule.class.
     */
    private static void link57(ModuleHandler moduleHandler, Class clazz) {
        Linkage l58 = Linkage.cells.get(58);
        if (l58 == null) {
            try {
                l58 = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l58 = Linkage.keep(58, null, e);
            }
        }
        try {
            ((CallSite) l58.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 2, after a passing service test: handles SignModule.class.
     */
    private static void link58(ModuleHandler moduleHandler, Class clazz) {
        Linkage l59 = Linkage.cells.get(59);
        if (l59 == null) {
            try {
                l59 = Linkage.keep(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l59 = Linkage.keep(59, null, e);
            }
        }
        try {
            ((CallSite) l59.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 3: handles PrivateServerModule.class with no test, through a cell separate from link57.
     */
    private static void link59(ModuleHandler moduleHandler, Class clazz) {
        Linkage l60 = Linkage.cells.get(60);
        if (l60 == null) {
            try {
                l60 = Linkage.keep(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l60 = Linkage.keep(60, null, e);
            }
        }
        try {
            ((CallSite) l60.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 4: handles RestModule.class.
     */
    private static void link60(ModuleHandler moduleHandler, Class clazz) {
        Linkage l61 = Linkage.cells.get(61);
        if (l61 == null) {
            try {
                l61 = Linkage.keep(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l61 = Linkage.keep(61, null, e);
            }
        }
        try {
            ((CallSite) l61.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Case 4: handles ServerStatisticsModule.class.
     */
    private static void link61(ModuleHandler moduleHandler, Class clazz) {
        Linkage l62 = Linkage.cells.get(62);
        if (l62 == null) {
            try {
                l62 = Linkage.keep(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l62 = Linkage.keep(62, null, e);
            }
        }
        try {
            ((CallSite) l62.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Guard in get. When it returns false, get calls link63 before reading the map.
     */
    private static boolean link62(ModuleHandler moduleHandler, Class clazz) {
        Linkage l63 = Linkage.cells.get(63);
        if (l63 == null) {
            try {
                l63 = Linkage.keep(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type1()), null);
            } catch (final LinkageError e) {

                l63 = Linkage.keep(63, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) l63.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Called by get only when its guard returns false, with the same handler and class.
     */
    private static void link63(ModuleHandler moduleHandler, Class clazz) {
        Linkage l64 = Linkage.cells.get(64);
        if (l64 == null) {
            try {
                l64 = Linkage.keep(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l64 = Linkage.keep(64, null, e);
            }
        }
        try {
            ((CallSite) l64.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Map read whose result get casts to the caller's type T.
     */
    private static Object link64(HashMap hashMap, Object o) {
        Linkage l65 = Linkage.cells.get(65);
        if (l65 == null) {
            try {
                l65 = Linkage.keep(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type6()), null);
            } catch (final LinkageError e) {

                l65 = Linkage.keep(65, null, e);
            }
        }
        try {
            return (Object) ((CallSite) l65.get()).getTarget().invokeExact(hashMap, o);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Supplies the map that get reads.
     */
    private static HashMap link65(ModuleHandler moduleHandler) {
        Linkage l66 = Linkage.cells.get(66);
        if (l66 == null) {
            try {
                l66 = Linkage.keep(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type3()), null);
            } catch (final LinkageError e) {

                l66 = Linkage.keep(66, null, e);
            }
        }
        try {
            return (HashMap) ((CallSite) l66.get()).getTarget().invokeExact(moduleHandler);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Supplies the int array for registerCommand's case lookup.
     */
    private static int[] link66() {
        Linkage l67 = Linkage.cells.get(67);
        if (l67 == null) {
            try {
                l67 = Linkage.keep(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type16()), null);
            } catch (final LinkageError e) {

                l67 = Linkage.keep(67, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) l67.get()).getTarget().invokeExact();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Environment) to int index into link66's array. A value outside the array throws before any
     * registration.
     */
    private static int link67(Environment environment) {
        Linkage l68 = Linkage.cells.get(68);
        if (l68 == null) {
            try {
                l68 = Linkage.keep(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type17()), null);
            } catch (final LinkageError e) {

                l68 = Linkage.keep(68, null, e);
            }
        }
        try {
            return (int) ((CallSite) l68.get()).getTarget().invokeExact(environment);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Turns the Core, not a CloudBasedCore as in loadModules, into an Environment.
     */
    private static Environment link68(Core core) {
        Linkage l69 = Linkage.cells.get(69);
        if (l69 == null) {
            try {
                l69 = Linkage.keep(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type20()), null);
            } catch (final LinkageError e) {

                l69 = Linkage.keep(69, null, e);
            }
        }
        try {
            return (Environment) ((CallSite) l69.get()).getTarget().invokeExact(core);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type20() {
        Class<?>[] params = {Core.class};

        return MethodType.methodType(Environment.class, params);
    }
    /**
     * (ModuleHandler) to Core via type21, which link73 and link77 share.
     */
    private static Core link69(ModuleHandler moduleHandler) {
        Linkage l70 = Linkage.cells.get(70);
        if (l70 == null) {
            try {
                l70 = Linkage.keep(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type21()), null);
            } catch (final LinkageError e) {

                l70 = Linkage.keep(70, null, e);
            }
        }
        try {
            return (Core) ((CallSite) l70.get()).getTarget().invokeExact(moduleHandler);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type21() {
        Class<?>[] params = {ModuleHandler.class};

        return MethodType.methodType(Core.class, params);
    }
    /**
     * Hands the command to the ProxiedCommandManager in case 1.
     */
    private static void link70(ProxiedCommandManager proxiedCommandManager, BaseCommand baseCommand) {
        Linkage l71 = Linkage.cells.get(71);
        if (l71 == null) {
            try {
                l71 = Linkage.keep(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type22()), null);
            } catch (final LinkageError e) {

                l71 = Linkage.keep(71, null, e);
            }
        }
        try {
            ((CallSite) l71.get()).getTarget().invokeExact(proxiedCommandManager, baseCommand);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type22() {
        Class<?>[] params = {ProxiedCommandManager.class, BaseCommand.class};

        return MethodType.methodType(void.class, params);
    }
    /**
     * Gets the ProxiedCommandManager from the BungeeCore.
     */
    private static ProxiedCommandManager link71(BungeeCore bungeeCore) {
        Linkage l72 = Linkage.cells.get(72);
        if (l72 == null) {
            try {
                l72 = Linkage.keep(72, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type23()), null);
            } catch (final LinkageError e) {

                l72 = Linkage.keep(72, null, e);
            }
        }
        try {
            return (ProxiedCommandManager) ((CallSite) l72.get()).getTarget().invokeExact(bungeeCore);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type23() {
        Class<?>[] params = {BungeeCore.class};

        return MethodType.methodType(ProxiedCommandManager.class, params);
    }
    /**
     * Narrows the Core to a BungeeCore through a linked call.
     */
    private static BungeeCore link72(Core core) {
        Linkage l73 = Linkage.cells.get(73);
        if (l73 == null) {
            try {
                l73 = Linkage.keep(73, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type24()), null);
            } catch (final LinkageError e) {

                l73 = Linkage.keep(73, null, e);
            }
        }
        try {
            return (BungeeCore) ((CallSite) l73.get()).getTarget().invokeExact(core);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type24() {
        Class<?>[] params = {Core.class};

        return MethodType.methodType(BungeeCore.class, params);
    }
    /**
     * Reads the handler's Core for case 1 of registerCommand.
     */
    private static Core link73(ModuleHandler moduleHandler) {
        Linkage l74 = Linkage.cells.get(74);
        if (l74 == null) {
            try {
                l74 = Linkage.keep(74, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type21()), null);
            } catch (final LinkageError e) {

                l74 = Linkage.keep(74, null, e);
            }
        }
        try {
            return (Core) ((CallSite) l74.get()).getTarget().invokeExact(moduleHandler);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Hands the command to the PaperCommandManager in case 2.
     */
    private static void link74(PaperCommandManager paperCommandManager, BaseCommand baseCommand) {
        Linkage l75 = Linkage.cells.get(75);
        if (l75 == null) {
            try {
                l75 = Linkage.keep(75, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type25()), null);
            } catch (final LinkageError e) {

                l75 = Linkage.keep(75, null, e);
            }
        }
        try {
            ((CallSite) l75.get()).getTarget().invokeExact(paperCommandManager, baseCommand);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type25() {
        Class<?>[] params = {PaperCommandManager.class, BaseCommand.class};

        return MethodType.methodType(void.class, params);
    }
    /**
     * Gets the PaperCommandManager from the BukkitCore.
     */
    private static PaperCommandManager link75(BukkitCore bukkitCore) {
        Linkage l76 = Linkage.cells.get(76);
        if (l76 == null) {
            try {
                l76 = Linkage.keep(76, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type26()), null);
            } catch (final LinkageError e) {

                l76 = Linkage.keep(76, null, e);
            }
        }
        try {
            return (PaperCommandManager) ((CallSite) l76.get()).getTarget().invokeExact(bukkitCore);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type26() {
        Class<?>[] params = {BukkitCore.class};

        return MethodType.methodType(PaperCommandManager.class, params);
    }
    /**
     * Narrows the Core to a BukkitCore through a linked call.
     */
    private static BukkitCore link76(Core core) {
        Linkage l77 = Linkage.cells.get(77);
        if (l77 == null) {
            try {
                l77 = Linkage.keep(77, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type27()), null);
            } catch (final LinkageError e) {

                l77 = Linkage.keep(77, null, e);
            }
        }
        try {
            return (BukkitCore) ((CallSite) l77.get()).getTarget().invokeExact(core);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type27() {
        Class<?>[] params = {Core.class};

        return MethodType.methodType(BukkitCore.class, params);
    }
    /**
     * Reads the handler's Core for case 2 of registerCommand.
     */
    private static Core link77(ModuleHandler moduleHandler) {
        Linkage l78 = Linkage.cells.get(78);
        if (l78 == null) {
            try {
                l78 = Linkage.keep(78, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type21()), null);
            } catch (final LinkageError e) {

                l78 = Linkage.keep(78, null, e);
            }
        }
        try {
            return (Core) ((CallSite) l78.get()).getTarget().invokeExact(moduleHandler);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Supplies the map that getModules returns to its caller.
     */
    private static HashMap link78(ModuleHandler moduleHandler) {
        Linkage l79 = Linkage.cells.get(79);
        if (l79 == null) {
            try {
                l79 = Linkage.keep(79, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type3()), null);
            } catch (final LinkageError e) {

                l79 = Linkage.keep(79, null, e);
            }
        }
        try {
            return (HashMap) ((CallSite) l79.get()).getTarget().invokeExact(moduleHandler);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (HashMap, Object) to boolean result used by isLoaded.
     */
    private static boolean link79(HashMap hashMap, Object o) {
        Linkage l80 = Linkage.cells.get(80);
        if (l80 == null) {
            try {
                l80 = Linkage.keep(80, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type28()), null);
            } catch (final LinkageError e) {

                l80 = Linkage.keep(80, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) l80.get()).getTarget().invokeExact(hashMap, o);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type28() {
        Class<?>[] params = {HashMap.class, Object.class};

        return MethodType.methodType(boolean.class, params);
    }
    /**
     * Supplies the map that isLoaded queries through link79.
     */
    private static HashMap link80(ModuleHandler moduleHandler) {
        Linkage l81 = Linkage.cells.get(81);
        if (l81 == null) {
            try {
                l81 = Linkage.keep(81, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type3()), null);
            } catch (final LinkageError e) {

                l81 = Linkage.keep(81, null, e);
            }
        }
        try {
            return (HashMap) ((CallSite) l81.get()).getTarget().invokeExact(moduleHandler);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Receives shutdown's opening text.
     */
    private static void link81(String string) {
        Linkage l82 = Linkage.cells.get(82);
        if (l82 == null) {
            try {
                l82 = Linkage.keep(82, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type7()), null);
            } catch (final LinkageError e) {

                l82 = Linkage.keep(82, null, e);
            }
        }
        try {
            ((CallSite) l82.get()).getTarget().invokeExact(string);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Supplies the map that shutdown copies before iterating.
     */
    private static HashMap link82(ModuleHandler moduleHandler) {
        Linkage l83 = Linkage.cells.get(83);
        if (l83 == null) {
            try {
                l83 = Linkage.keep(83, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type3()), null);
            } catch (final LinkageError e) {

                l83 = Linkage.keep(83, null, e);
            }
        }
        try {
            return (HashMap) ((CallSite) l83.get()).getTarget().invokeExact(moduleHandler);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Receives shutdown's snapshot and the BiConsumer that forwards each key to link84.
     */
    private static void link83(HashMap hashMap, BiConsumer biConsumer) {
        Linkage l84 = Linkage.cells.get(84);
        if (l84 == null) {
            try {
                l84 = Linkage.keep(84, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type29()), null);
            } catch (final LinkageError e) {

                l84 = Linkage.keep(84, null, e);
            }
        }
        try {
            ((CallSite) l84.get()).getTarget().invokeExact(hashMap, biConsumer);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType type29() {
        Class<?>[] params = {HashMap.class, BiConsumer.class};

        return MethodType.methodType(void.class, params);
    }
    /**
     * Called from shutdown's lambda with this handler and each key. It uses the last cell, 85, so
     * the cells array has no free slot left.
     */
    private static void link84(ModuleHandler moduleHandler, Class clazz) {
        Linkage l85 = Linkage.cells.get(85);
        if (l85 == null) {
            try {
                l85 = Linkage.keep(85, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
            } catch (final LinkageError e) {

                l85 = Linkage.keep(85, null, e);
            }
        }
        try {
            ((CallSite) l85.get()).getTarget().invokeExact(moduleHandler, clazz);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
