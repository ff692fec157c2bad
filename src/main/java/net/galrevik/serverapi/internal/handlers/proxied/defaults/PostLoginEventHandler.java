/*
 * Handles a BungeeCord PostLoginEvent by building a ProxiedAPIPlayer for the joining player and
 * giving it a list of message lines, while every call to a platform or module member goes through
 * a lazily linked, cached call site. handleEvent(PostLoginEvent) runs a first ListenerProvider
 * callback, creates and binds the API player, sets a long on it, then passes a Runnable to the
 * CloudBasedCore that collects three to six lines and stores them with setPlayerList, and finally
 * runs a second listener callback. Each private wrapper owns one cell of Linkage.cells; on first
 * use it links a CallSite through bootstrapCallSite, which resolves the target from memberSpecs,
 * and every later use reuses that cell. The static initializer must fill intConstants, then
 * stringConstants, then memberSpecs and classConstants before any wrapper links, because the
 * bootstrap reads all four tables.
 */
package net.galrevik.serverapi.internal.handlers.proxied.defaults;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Event;
import net.md_5.bungee.event.EventHandler;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.manager.Invite;
import net.galrevik.modules.discord.manager.InviteManager;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.modules.maintenance.MaintenanceModule;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ReportAdapter;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.handler.listeners.proxied.ListenerProvider;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.internal.handlers.proxied.ProxyHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;
import net.galrevik.serverapi.utils.common.VerificationObject;

/**
 * Extends ProxyHandler and overrides handleEvent(Event); all state is static, so every instance
 * shares the constant tables and the linked call sites held in Linkage.cells, and linking done for
 * one instance serves all of them.
 */
public class PostLoginEventHandler extends ProxyHandler {
    /**
     * Field types for field-access specs, indexed by the number in a spec's third part;
     * initMemberSpecs gives it one entry, VerificationType, so a field spec naming any other index
     * fails inside bootstrapCallSite's catch and yields no call site.
     */
    private static Class<?>[] classConstants;
    /**
     * Index table of 63 values computed once in initIntConstants; table positions, array sizes and
     * the cipher mode all read through it, so it must be filled before anything else, and changing
     * one entry moves every string, spec or size that reads it.
     */
    private static int[] intConstants;
    /**
     * Text table filled by initStringConstants; it holds the fragments appended to the message
     * lines, the strings passed to hasPermission, checkPermission and getInvite, the separator
     * used to split member specs, and the spec strings that initMemberSpecs copies. An entry whose
     * decoding fails holds null.
     */
    private static String[] stringConstants;
    /**
     * One spec per call-site name; bootstrapCallSite splits each into owner class name, member
     * name, a descriptor or class index, and an access marker. It is filled only by copying
     * references out of stringConstants.
     */
    private static String[] memberSpecs;

    //decode the constant tables used by the call sites
    static {
        // intConstants comes first because the other two initializers size and index their arrays
        // through it, and stringConstants precedes initMemberSpecs because the specs are copied
        // out of it; swapping the order would read a null array and fail class initialization with
        // ExceptionInInitializerError.
        initIntConstants();
        initStringConstants();
        initMemberSpecs();
    }

    /**
     * Entry point typed to the base Event as declared by ProxyHandler; it forwards through the
     * call site in slot 0, whose (PostLoginEventHandler, PostLoginEvent) void shape is fixed by
     * dispatchPostLoginType, while the member actually called comes from the spec table, not from
     * this source.
     */
    @Override
    @EventHandler(priority = -64)
    public void handleEvent(Event event) {
        // The cast throws ClassCastException for any event that is not a PostLoginEvent, before
        // dispatchPostLogin runs, so slot 0 is never linked or invoked because of a wrong event
        // type.
        dispatchPostLogin(this, (PostLoginEvent)event);
    }

    /**
     * Main login flow; steps run in source order on the calling thread, and runOnCloudCore only
     * hands over a Runnable, so when that Runnable executes is decided by the linked target.
     * Priority -64 is the value of the platform's EventPriority.LOWEST, which runs before handlers
     * registered with higher priorities.
     */
    @EventHandler(priority = -64)
    public void handleEvent(PostLoginEvent event) {
        // The chain is evaluated innermost first: getCloudCore, then getBungeeCore, then
        // getListenerProvider; runListener's target then supplies ProxiedHandler values to the
        // lambda, which forwards the platform player and the event. This round runs before the API
        // player exists, so it only ever sees the raw ProxiedPlayer.
        runListener(getListenerProvider(getBungeeCore(getCloudCore())), (run) -> {
            handleProxiedEvent(run, getEventPlayer(event), event);
        });

        //make APIPlayer of it
        ProxiedAPIPlayer apiPlayer = createApiPlayer(getBungeeCoreForApi(getCloudCoreForApi()), getPlayerUuid(getEventPlayerForUuid(event)));
        // The event player is read three separate times, through slots 7, 12 and 14, each with its
        // own call site though all share eventToProxiedPlayerType; createApiPlayer received only
        // the UUID, and bindPlayer now attaches the ProxiedPlayer object itself to the new
        // instance.
        bindPlayer(apiPlayer, getEventPlayerForBind(event));
        // currentTime is evaluated before setLoginTime is invoked, and this finishes before the
        // Runnable is handed over, so the Runnable and the second listener round both find the
        // value already set on the player.
        setLoginTime(apiPlayer, currentTime());

        // apiPlayer is captured by the lambda; every line below reads it and the final
        // setPlayerList writes to it, so the Runnable relies on createApiPlayer, bindPlayer and
        // setLoginTime having completed, which the source order guarantees.
        runOnCloudCore(getCloudCoreForRun(), () -> {
            //check maintenance
            if(isMaintenance(getMaintenanceModule()) && !hasPermission(apiPlayer, stringConstants[intConstants[0]])) {
                // Returning here skips setPlayerList entirely, so when isMaintenance is true and
                // hasPermission is false the player receives no list at all; hasPermission only
                // runs when isMaintenance is true, because && short-circuits.
                return;
            }

            // Lines are collected in display order in a local list, and only setPlayerList passes
            // it on, so no partly built list reaches the player object.
            List<String> messages = new ArrayList<>();
            // Nested appends run innermost first, so the line reads: fragment intConstants[1],
            // then the name from the APIPlayer view obtained through toApiPlayer, then fragment
            // intConstants[2], then the name from getPlayerName; for names A and B the text is
            // prefix + A + middle + B.
            listAdd(messages, builderToString(appendString(appendString2(appendString3(appendString4(new StringBuilder(), stringConstants[intConstants[1]]), getApiPlayerName(toApiPlayer(apiPlayer))), stringConstants[intConstants[2]]), getPlayerName(apiPlayer))));
            // Counts entries of the friends list whose isConnected is true: the raw List is
            // streamed, filtered with APIPlayer::isConnected and counted as a long, so five
            // friends with two connected put 2 between fragments 3 and 4. An element that is not
            // an APIPlayer throws ClassCastException inside the filter.
            listAdd2(messages, builderToString2(appendString5(appendLong(appendString6(new StringBuilder(), stringConstants[intConstants[3]]), streamCount(streamFilter(listStream(friendsList(getPlayerFriends(apiPlayer))), APIPlayer::isConnected))), stringConstants[intConstants[4]])));
            // The clan chain inside is evaluated only when checkPlayer is true, so getPlayerClan
            // and getClanMembers are never called otherwise, and the list then simply has no clan
            // line.
            if (checkPlayer(apiPlayer)) {
                // Same shape as the friends line, with fragments 5 and 6 framing the count of
                // connected members of the player's clan.
                listAdd3(messages, builderToString3(appendString7(appendLong2(appendString8(new StringBuilder(), stringConstants[intConstants[5]]), streamCount2(streamFilter2(listStream2(getClanMembers(getPlayerClan(apiPlayer))), APIPlayer::isConnected))), stringConstants[intConstants[6]])));
            }
            // The builder is started before the branch and finished after it, so only the tail of
            // this line depends on the verification result.
            StringBuilder builder = appendString9(new StringBuilder(), stringConstants[intConstants[7]]);
            String suffix;
            // getVerificationType supplies the VerificationType argument, getVerification returns
            // a VerificationObject for it, and checkVerification's boolean picks the suffix: true
            // takes a fixed fragment, false builds one around an invite code.
            if (checkVerification(getVerification(apiPlayer, getVerificationType()))) {
                suffix = stringConstants[intConstants[8]];
            } else {
                // getInvite is called with fragment intConstants[10] as its String key on the
                // InviteManager read from the DiscordModule, and the returned invite's code is
                // placed between fragments 9 and 11. This whole chain runs only on the false
                // branch.
                suffix = builderToString4(appendString10(appendString11(appendString12(new StringBuilder(), stringConstants[intConstants[9]]), getInviteCode(getInvite(getInviteManager(getDiscordModule()), stringConstants[intConstants[10]]))), stringConstants[intConstants[11]]));
            }
            // Appends the chosen suffix to the builder started above; this line is the third
            // entry, or the fourth when the clan line was added.
            listAdd4(messages, builderToString5(appendString13(builder, suffix)));

            // Gated by checkPermission with fragment intConstants[12]; when true two more lines
            // follow, so a list holds three to six entries, for example five for a player who
            // fails checkPlayer but passes this check.
            if(checkPermission(apiPlayer, stringConstants[intConstants[12]])) {
                // The number is the int size of the List returned for the ReportAdapter, reached
                // from a CloudBasedCore through getAdapterHandler and getReportAdapter, framed by
                // fragments 13 and 14.
                listAdd5(messages, builderToString6(appendString14(appendInt(appendString15(new StringBuilder(), stringConstants[intConstants[13]]), listSize(getReportList(getReportAdapter(getAdapterHandler(getCloudCoreForAdapter()))))), stringConstants[intConstants[14]])));
                // A fixed fragment added as it is, with no builder, always right after the report
                // count line.
                listAdd6(messages, stringConstants[intConstants[15]]);
            }

            // The only place the collected list leaves the Runnable; it is reached on every run
            // that did not return early at the maintenance check.
            setPlayerList(apiPlayer, messages);

        });

        // Second listener round after the API player exists: slots 80 to 83 link the same shapes
        // as slots 2 to 5, and the lambda passes the ProxiedAPIPlayer instead of the raw player.
        // It follows the hand-over immediately, so whether the list is already set here depends on
        // when the Runnable ran.
        runListener2(getListenerProvider2(getBungeeCore2(getCloudCore2())), (run) -> {
            dispatchProxiedEvent(run, apiPlayer, event);
        });

    }

    /******************************************************************************************************************/
    /*                                                                                                                */
    /*                                               Invokedynamic code                                               */
    /*                                                                                                                */
    /******************************************************************************************************************/

    private static CallSite bootstrapCallSite(final MethodHandles.Lookup caller, final String name, final MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        // Bootstrap for every wrapper: Linkage.link passes it the wrapper's lookup, the call-site
        // name and the expected MethodType. The name is parsed as a decimal index into
        // memberSpecs, the spec is split on fragment intConstants[16], the owner is loaded with
        // Class.forName, and the resolved handle is wrapped in a ConstantCallSite. The type
        // parameter takes no part in resolving the member; link compares it with the result
        // afterwards.
        try {
            //split the member spec into its parts
            String[] indexes = memberSpecs[Integer.parseInt(name)].split(stringConstants[intConstants[16]]);

            //find the target member
            Object member = Class.forName(indexes[0 /* Owner */]);
            // Member name as written in the spec; the lookups below match it together with the
            // type, so among overloads the descriptor picks one. Method descriptors are parsed
            // with this class's class loader, so every type they name must be visible to it.
            String memberName = indexes[1 /* Name */];
            MethodHandle target = null;

            //count the access mode
            int accessMode = indexes[3 /* Access */].length();

            //unreflect the member depending on its type and access mode
            if(accessMode <= 2 /* AccessMode.Method */) {
                //parse the method type from its descriptor
                MethodType memberType = MethodType.fromMethodDescriptorString(indexes[2 /* Type */], PostLoginEventHandler.class.getClassLoader());

                //unreflect the method handle depending on the access mode
                if(accessMode == 2 /* AccessMode.Method */) {
                    // The access marker counts only by its length: 0 or 1 selects a static method,
                    // 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an instance
                    // setter and 6 or more a static setter; a two-character marker thus lands
                    // here. findVirtual's handle takes the receiver as its first parameter,
                    // matching wrappers whose first argument is the instance.
                    target = caller.findVirtual((Class<?>) member, memberName, memberType /* Method Type */);
                } else {
                    // Static handles take only the declared parameters, so wrappers with no
                    // receiver, such as getCloudCore, can only be satisfied by this branch or by a
                    // static getter.
                    target = caller.findStatic((Class<?>) member, memberName, memberType /* Method Type */);
                }
            } else {
                //resolve the field type
                Class<?> type1 = classConstants[Integer.parseInt(indexes[2 /* Field Type */])];

                //unreflect the field depending on the access mode
                if(accessMode == 3 /* AccessMode.FieldGetter */) {
                    // For fields the spec's third part is a decimal index into classConstants
                    // instead of a descriptor; an instance getter handle takes the object and
                    // returns the field value, matching a one-argument wrapper.
                    target = caller.findGetter((Class<?>) member, memberName, type1 /* Field Type */);
                } else if(accessMode == 4 /* AccessMode.StaticFieldGetter */) {
                    // A static getter handle has no parameters, so it fits only a zero-argument
                    // wrapper that returns the field's type.
                    target = caller.findStaticGetter((Class<?>) member, memberName, type1 /* Field Type */);
                } else if(accessMode == 5 /* AccessMode.FieldSetter */) {
                    // An instance setter handle takes (object, value) and returns void.
                    target = caller.findSetter((Class<?>) member, memberName, type1 /* Field Type */);
                } else {
                    // Every marker of length 6 or more ends up here, so such a spec is looked up
                    // as a static setter and fails if no matching static field exists.
                    target = caller.findStaticSetter((Class<?>) member, memberName, type1 /* Field Type */);
                }
            }
            // ConstantCallSite fixes the target permanently; combined with the cell cache, each
            // slot resolves its member once per class load.
            return new ConstantCallSite(target);
        } catch (Exception x) {
            // Any failure, such as a bad index, missing class or inaccessible member, is printed
            // and turned into null; link then converts the null into a BootstrapMethodError, so
            // the wrapper's cell records a failure instead of a call site.
            x.printStackTrace();
            return null;
        }
    }

    /**
     * Builds memberSpecs as a permutation copy of stringConstants: each statement stores the
     * string at one intConstants-derived index into the spec slot at another, so a spec's
     * position, which is its call-site name, and its position in stringConstants need not match.
     * It also creates classConstants.
     */
    private static void initMemberSpecs() {
        // The length comes from intConstants[17]; every spec index written below must be smaller,
        // or class initialization fails with ArrayIndexOutOfBoundsException.
        memberSpecs = new String[intConstants[17]];
        // Statements follow no index order; a spec slot that no statement writes stays null, and
        // splitting it in bootstrapCallSite throws NullPointerException, which is reported as a
        // failed link.
        memberSpecs[intConstants[18]] = stringConstants[intConstants[19]];
        memberSpecs[intConstants[9]] = stringConstants[intConstants[20]];
        memberSpecs[intConstants[21]] = stringConstants[intConstants[22]];
        memberSpecs[intConstants[19]] = stringConstants[intConstants[23]];
        memberSpecs[intConstants[0]] = stringConstants[intConstants[24]];
        memberSpecs[intConstants[25]] = stringConstants[intConstants[26]];
        memberSpecs[intConstants[6]] = stringConstants[intConstants[27]];
        memberSpecs[intConstants[16]] = stringConstants[intConstants[28]];
        memberSpecs[intConstants[15]] = stringConstants[intConstants[29]];
        memberSpecs[intConstants[27]] = stringConstants[intConstants[25]];
        memberSpecs[intConstants[10]] = stringConstants[intConstants[21]];
        memberSpecs[intConstants[14]] = stringConstants[intConstants[30]];
        memberSpecs[intConstants[28]] = stringConstants[intConstants[31]];
        memberSpecs[intConstants[24]] = stringConstants[intConstants[32]];
        memberSpecs[intConstants[23]] = stringConstants[intConstants[33]];
        memberSpecs[intConstants[34]] = stringConstants[intConstants[35]];
        memberSpecs[intConstants[2]] = stringConstants[intConstants[18]];
        memberSpecs[intConstants[26]] = stringConstants[intConstants[36]];
        memberSpecs[intConstants[29]] = stringConstants[intConstants[37]];
        memberSpecs[intConstants[38]] = stringConstants[intConstants[34]];
        memberSpecs[intConstants[13]] = stringConstants[intConstants[39]];
        memberSpecs[intConstants[12]] = stringConstants[intConstants[40]];
        memberSpecs[intConstants[7]] = stringConstants[intConstants[41]];
        memberSpecs[intConstants[37]] = stringConstants[intConstants[42]];
        memberSpecs[intConstants[33]] = stringConstants[intConstants[38]];
        memberSpecs[intConstants[30]] = stringConstants[intConstants[43]];
        memberSpecs[intConstants[22]] = stringConstants[intConstants[44]];
        memberSpecs[intConstants[1]] = stringConstants[intConstants[45]];
        memberSpecs[intConstants[36]] = stringConstants[intConstants[17]];
        memberSpecs[intConstants[41]] = stringConstants[intConstants[46]];
        memberSpecs[intConstants[32]] = stringConstants[intConstants[47]];
        memberSpecs[intConstants[3]] = stringConstants[intConstants[48]];
        memberSpecs[intConstants[35]] = stringConstants[intConstants[49]];
        memberSpecs[intConstants[39]] = stringConstants[intConstants[50]];
        memberSpecs[intConstants[42]] = stringConstants[intConstants[51]];
        memberSpecs[intConstants[45]] = stringConstants[intConstants[52]];
        memberSpecs[intConstants[11]] = stringConstants[intConstants[53]];
        memberSpecs[intConstants[43]] = stringConstants[intConstants[54]];
        memberSpecs[intConstants[5]] = stringConstants[intConstants[55]];
        memberSpecs[intConstants[20]] = stringConstants[intConstants[56]];
        memberSpecs[intConstants[31]] = stringConstants[intConstants[57]];
        memberSpecs[intConstants[4]] = stringConstants[intConstants[58]];
        memberSpecs[intConstants[44]] = stringConstants[intConstants[59]];
        memberSpecs[intConstants[8]] = stringConstants[intConstants[60]];
        memberSpecs[intConstants[40]] = stringConstants[intConstants[61]];
        // intConstants[1] is the length of a one-space string, so classConstants gets exactly one
        // slot, and the single entry written next is the only field type any spec can reference.
        classConstants = new Class<?>[intConstants[1]];
        // Slot 55 is the only wrapper whose (no arguments) to VerificationType shape a field
        // handle of this type could satisfy; no other wrapper fits a getter or setter for it.
        classConstants[intConstants[0]] = VerificationType.class;
    }

    /**
     * Fills the 63-entry index table from constant expressions; nothing here depends on input or
     * runtime state, so every class load yields the same table.
     */
    private static void initIntConstants() {
        // The size must cover the highest index read anywhere, and intConstants[62] is the
        // highest, read by initStringConstants.
        intConstants = new int[63];
        // Both XOR pairs are parenthesized, so ~ inverts the bits of the second pair's result and
        // & then combines the two groups.
        intConstants[0] = (7 ^ 0x44) & ~(0xf1 ^ 0xb2);
        // Entries 1 to 3 are the lengths of strings of one, two and three spaces, that is 1, 2 and
        // 3.
        intConstants[1] = " ".length();
        // This 2 equals Cipher.DECRYPT_MODE, and both cipher-based decoders pass this entry to
        // cipher.init, so it also sets their mode.
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        // Java ranks + and - above ^, so a + b - c + d ^ e + f - g + h is computed as (a + b - c +
        // d) ^ (e + f - g + h); entries 8, 26, 28, 37, 38, 42, 53, 56 and 60 follow the same rule.
        intConstants[4] = 3 + 55 - 45 + 130 ^ 100 + 121 - 126 + 44;
        intConstants[5] = 0x7d ^ 0x78;
        intConstants[6] = 3 ^ 5;
        intConstants[7] = 0x57 ^ 0x50;
        // The - -45 subtracts a negative literal, adding 45 to the right-hand sum before the XOR.
        intConstants[8] = 8 + 71 - 68 + 172 ^ 35 + 23 - -45 + 88;
        intConstants[9] = 0x1a ^ 0x67 ^ (0x59 ^ 0x2d);
        intConstants[10] = 0x71 ^ 0x7b;
        intConstants[11] = 0x6a ^ 0x61;
        intConstants[12] = 0x41 ^ 0x79 ^ (0x85 ^ 0xb1);
        intConstants[13] = 0x14 ^ 0x19;
        intConstants[14] = 0xbd ^ 0xb3;
        intConstants[15] = 0x3c ^ 0x33;
        // XOR is associative and commutative, so chained pairs like this give the same value
        // however they are grouped; the parentheses only mark the pairs.
        intConstants[16] = 0x88 ^ 0xb2 ^ (0x87 ^ 0xad);
        intConstants[17] = 9 ^ 0x24;
        intConstants[18] = 0xb9 ^ 0x98;
        intConstants[19] = 0x10 ^ 0x2b ^ (0x12 ^ 0x38);
        intConstants[20] = 0x66 ^ 0x74;
        intConstants[21] = 0x49 ^ 0x52;
        intConstants[22] = 0x74 ^ 0x67;
        intConstants[23] = 0x84 ^ 0x90;
        intConstants[24] = 0x73 ^ 0x3b ^ (0xce ^ 0x93);
        intConstants[25] = 0x65 ^ 0x7f;
        intConstants[26] = 110 + 154 - 93 + 7 ^ 83 + 21 - 13 + 73;
        intConstants[27] = 0x3b ^ 0x2c;
        intConstants[28] = 71 + 131 - 158 + 88 ^ 24 + 13 - 24 + 143;
        intConstants[29] = 0x40 ^ 0x59;
        intConstants[30] = 0x34 ^ 0x28;
        intConstants[31] = 0xad ^ 0xb0;
        intConstants[32] = 0x39 ^ 0x27;
        intConstants[33] = 0x39 ^ 0x26;
        intConstants[34] = 0xb8 ^ 0x9a ^ (0x47 ^ 0x41);
        intConstants[35] = 0x3d ^ 0x1d;
        intConstants[36] = 0x77 ^ 0x2d ^ (0x63 ^ 0x1b);
        intConstants[37] = 20 + 15 - 34 + 129 ^ 75 + 145 - 117 + 58;
        intConstants[38] = 91 + 91 - 59 + 18 ^ 2 + 20 - -66 + 76;
        intConstants[39] = 0x13 ^ 0x2b ^ (0x5e ^ 0x43);
        intConstants[40] = 0xe4 ^ 0xc2;
        intConstants[41] = 0xaf ^ 0x9a ^ (0x31 ^ 0x23);
        intConstants[42] = 34 + 136 - 30 + 45 ^ 114 + 49 - 161 + 143;
        intConstants[43] = 0x70 ^ 0x5a;
        intConstants[44] = 0xe3 ^ 0xb1 ^ (0xc6 ^ 0xbf);
        intConstants[45] = 0xf6 ^ 0x90 ^ (0x3a ^ 0x70);
        intConstants[46] = 0x4a ^ 0x64;
        intConstants[47] = 0xf ^ 0x20;
        intConstants[48] = 0x41 ^ 0x71;
        intConstants[49] = 0x68 ^ 0 ^ (0x7a ^ 0x23);
        intConstants[50] = 7 ^ 0x67 ^ (0x59 ^ 0xb);
        intConstants[51] = 0x69 ^ 0x21 ^ (0x11 ^ 0x6a);
        intConstants[52] = 0x14 ^ 0x20;
        intConstants[53] = 51 + 73 - 82 + 113 ^ 74 + 123 - 66 + 43;
        intConstants[54] = 0xe3 ^ 0x8a ^ (0xfe ^ 0xa1);
        intConstants[55] = 0x44 ^ 0x73;
        intConstants[56] = 143 + 106 - 133 + 71 ^ 76 + 1 - 71 + 125;
        intConstants[57] = 0x66 ^ 0x2d ^ (0xc8 ^ 0xba);
        // Mixes a string length with an XOR pair: the two-space length 2 is XORed with the
        // parenthesized result.
        intConstants[58] = "  ".length() ^ (0x59 ^ 0x61);
        intConstants[59] = 0xaf ^ 0x94;
        intConstants[60] = 179 + 209 - 234 + 94 ^ 12 + 48 - 42 + 178;
        intConstants[61] = 0xca ^ 0x96 ^ (0xf0 ^ 0x91);
        // Entry 62 is read only as the length of stringConstants, so it bounds every string index
        // the other entries produce.
        intConstants[62] = 0x97 ^ 0xab ^ "  ".length();
    }

    /**
     * Fills stringConstants by passing each entry through one of three decoders chosen per entry:
     * decryptXor, decryptDes or decryptCipher. Target positions come from intConstants, so
     * statements are not in index order; each of intConstants[0] to intConstants[61] is used
     * exactly once as a target.
     */
    private static void initStringConstants() {
        // Sized by intConstants[62], the one table entry not used as a string position here.
        stringConstants = new String[intConstants[62]];
        // Every decoder is a pure function of its two arguments, so each slot's content depends
        // only on its literals and the decoder chosen for it.
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[1]] = decryptXor("", "");
        stringConstants[intConstants[2]] = decryptCipher("", "");
        stringConstants[intConstants[3]] = decryptCipher("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decryptCipher("", "");
        stringConstants[intConstants[6]] = decryptCipher("", "");
        stringConstants[intConstants[7]] = decryptCipher("", "");
        stringConstants[intConstants[8]] = decryptXor("", "");
        stringConstants[intConstants[9]] = decryptXor("", "");
        stringConstants[intConstants[10]] = decryptDes("", "");
        stringConstants[intConstants[11]] = decryptXor("", "");
        stringConstants[intConstants[12]] = decryptCipher("", "");
        stringConstants[intConstants[13]] = decryptXor("", "");
        stringConstants[intConstants[14]] = decryptCipher("", "");
        stringConstants[intConstants[15]] = decryptCipher("", "");
        stringConstants[intConstants[16]] = decryptXor("", "");
        stringConstants[intConstants[19]] = decryptCipher("", "");
        stringConstants[intConstants[20]] = decryptDes("", "");
        stringConstants[intConstants[22]] = decryptCipher("", "");
        stringConstants[intConstants[23]] = decryptCipher("", "");
        stringConstants[intConstants[24]] = decryptXor("", "");
        stringConstants[intConstants[26]] = decryptDes("", "");
        stringConstants[intConstants[27]] = decryptDes("", "");
        stringConstants[intConstants[28]] = decryptDes("", "");
        stringConstants[intConstants[29]] = decryptXor("", "");
        stringConstants[intConstants[25]] = decryptDes("", "");
        stringConstants[intConstants[21]] = decryptXor("", "");
        stringConstants[intConstants[30]] = decryptXor("", "");
        stringConstants[intConstants[31]] = decryptDes("", "");
        stringConstants[intConstants[32]] = decryptCipher("", "");
        stringConstants[intConstants[33]] = decryptDes("", "");
        stringConstants[intConstants[35]] = decryptXor("", "");
        stringConstants[intConstants[18]] = decryptCipher("", "");
        stringConstants[intConstants[36]] = decryptCipher("", "");
        stringConstants[intConstants[37]] = decryptCipher("", "");
        stringConstants[intConstants[34]] = decryptXor("", "");
        stringConstants[intConstants[39]] = decryptXor("", "");
        stringConstants[intConstants[40]] = decryptDes("", "");
        stringConstants[intConstants[41]] = decryptXor("", "");
        stringConstants[intConstants[42]] = decryptCipher("", "");
        stringConstants[intConstants[38]] = decryptXor("", "");
        stringConstants[intConstants[43]] = decryptXor("", "");
        stringConstants[intConstants[44]] = decryptCipher("", "");
        stringConstants[intConstants[45]] = decryptXor("", "");
        stringConstants[intConstants[17]] = decryptXor("", "");
        stringConstants[intConstants[46]] = decryptXor("", "");
        stringConstants[intConstants[47]] = decryptDes("", "");
        stringConstants[intConstants[48]] = decryptDes("", "");
        stringConstants[intConstants[49]] = decryptCipher("", "");
        stringConstants[intConstants[50]] = decryptXor("", "");
        stringConstants[intConstants[51]] = decryptDes("", "");
        stringConstants[intConstants[52]] = decryptXor("", "");
        stringConstants[intConstants[53]] = decryptCipher("", "");
        stringConstants[intConstants[54]] = decryptCipher("", "");
        stringConstants[intConstants[55]] = decryptCipher("", "");
        stringConstants[intConstants[56]] = decryptDes("", "");
        stringConstants[intConstants[57]] = decryptXor("", "");
        stringConstants[intConstants[58]] = decryptXor("", "");
        stringConstants[intConstants[59]] = decryptXor("", "");
        stringConstants[intConstants[60]] = decryptCipher("", "");
        stringConstants[intConstants[61]] = decryptXor("", "");
    }

    /**
     * Reverses a repeating-key XOR: the input is Base64-decoded, read as UTF-8 text, and each
     * character is XORed with the key character at position j modulo the key length, so with a
     * three-character key the fifth character (j = 4) uses key character 1. Unlike the other
     * decoders it has no catch, so malformed Base64 throws IllegalArgumentException out of the
     * static initializer.
     */
    private static String decryptXor(final String string, final String key) {
        // String decoding
        final String inputString = new String(Base64.getDecoder().decode(
                string.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);

        // String decryption using key
        final StringBuilder decryptedString = new StringBuilder();
        // i walks the decoded input and j the key; both advance together, and the modulo below
        // wraps j so a key shorter than the input repeats.
        for (int i = intConstants[0], j = 0, l = inputString.toCharArray().length; i < l; i++, j++) {
            // The XOR of two chars is an int, so the cast back to char is needed to append one
            // character per step rather than a number.
            decryptedString.append((char) (inputString.toCharArray()[i] ^ key.toCharArray()[j % key.toCharArray().length]));
        }
        return String.valueOf(decryptedString);
    }

    /**
     * Decrypts Base64 input with DES, deriving the key by hashing the key string and keeping the
     * first intConstants[8] bytes of the digest; Arrays.copyOf truncates a longer digest and pads
     * a shorter one with zero bytes. The plaintext bytes are read as UTF-8. Any failure is printed
     * and null is returned, so a bad entry leaves its table slot null instead of stopping class
     * initialization.
     */
    private static String decryptDes(final String string, final String key) {
        try {
        byte[] bytes;
        bytes = MessageDigest.getInstance("").digest(
                key.getBytes(StandardCharsets.UTF_8));
        // SecretKeySpec only wraps the bytes with the algorithm name; whether they form a usable
        // DES key is checked when the cipher is initialised.
        final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(bytes, intConstants[8]), "DES");
        // A bare algorithm name leaves mode and padding to the provider's default for DES.
        final Cipher cipher = Cipher.getInstance("DES");
            // Passing intConstants[2] selects decrypt mode; changing that table entry would change
            // the cipher mode of both decoders.
            cipher.init(intConstants[2], secretKey);
            // The input string is turned into UTF-8 bytes, Base64-decoded, and processed in one
            // doFinal call, which also checks the padding of the last block.
            final byte[] result = cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)));
            return new String(result, StandardCharsets.UTF_8);
        } catch (Exception x) {
            // Catching Exception keeps one bad entry from aborting the static initializer; Errors
            // are not caught and still propagate.
            x.printStackTrace();
            return null;
        }
    }

    /**
     * Same structure as decryptDes, except that the whole digest becomes the key and the algorithm
     * for both the key spec and the cipher comes from a literal, so the key length equals the
     * digest length. Failures are printed and yield null in the same way.
     */
    private static String decryptCipher(final String string, final String key) {
        try {
            byte[] bytes;
            bytes = MessageDigest.getInstance("").digest(
                    key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec secretKey = new SecretKeySpec(bytes, "");
            final Cipher cipher = Cipher.getInstance("");
            // Uses the same decrypt-mode entry as decryptDes, so both decoders always agree on the
            // mode.
            cipher.init(intConstants[2], secretKey);
            final byte[] result = cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)));
            return new String(result, StandardCharsets.UTF_8);
        } catch (Exception x) {
            x.printStackTrace();
            return null;
        }
    }

    /**
     * Template shared by every wrapper below: read the cell; if empty, link a call site through
     * the bootstrap handle using this class's lookup, a name and the fixed MethodType, and cache
     * it with keep; a LinkageError is cached in its place. Then invoke the target with
     * invokeExact. Slot 0 serves the call made by handleEvent(Event).
     */
    private static void dispatchPostLogin(PostLoginEventHandler instance,PostLoginEvent param1) {
        // A null cell means no thread has stored a result for this slot yet; reads go through
        // AtomicReferenceArray without locking.
        Linkage slot = Linkage.cells.get(0);
        // Two threads may both see null and both link; keep stores only the first result and
        // returns the stored one, so both go on to invoke the same call site.
        if (slot == null) {
            try {
                // MethodHandles.lookup() is taken inside this class, so the bootstrap resolves
                // members with this class's access rights.
                slot = Linkage.keep(0,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",dispatchPostLoginType()),null);
            } catch (LinkageError error) {
                // Caching the error means later calls rethrow it from get() without linking again,
                // so one failed resolution disables this call for the lifetime of the class.
                slot = Linkage.keep(0,null,error);
            }
        }
        // invokeExact needs the static argument and return types at the call to equal the target's
        // type exactly; anything the target throws, checked or not, is rethrown unchanged through
        // Linkage.pass.
        try {
            ((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Resolves and caches in cell 1 the handle of this class's static bootstrap method with the
     * (Lookup, String, MethodType) to CallSite shape; every wrapper calls this on its own first
     * link, so a failure here makes every wrapper's link fail.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage slot = Linkage.cells.get(1);
        if (slot == null) {
            try {
                // The lookup is performed against this class, which is what allows a private
                // static bootstrap to be found.
                slot = (Linkage.keep(1,MethodHandles.lookup().findStatic(PostLoginEventHandler.class,"",bootstrapType()),null));
            } catch (ReflectiveOperationException ex) {
                // Linkage.failure turns a reflective exception such as NoSuchMethodException into
                // the matching LinkageError so it can be cached like any link failure; get() then
                // throws it on this and every later call.
                slot = Linkage.keep(1,null,Linkage.failure(ex));
            } catch (LinkageError error) {
                slot = Linkage.keep(1,null,error);
            }
        }
        // The cast is to MethodHandle because this cell holds the bootstrap handle itself, unlike
        // the CallSite stored in every other cell.
        return (MethodHandle)slot.get();
    }

    /**
     * Parameter list and return type must match the bootstrap's declaration exactly, or findStatic
     * fails with NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classes = new Class<?>[]{MethodHandles.Lookup.class,String.class,MethodType.class};
        return MethodType.methodType(CallSite.class,classes);
    }

    /**
     * Void.TYPE is the primitive void class; link compares MethodTypes with equals, so using
     * Void.class here would make the check fail.
     */
    private static MethodType dispatchPostLoginType() {
        Class<?>[] classes = new Class<?>[]{PostLoginEventHandler.class,PostLoginEvent.class};
        return MethodType.methodType(Void.TYPE,classes);
    }

    /**
     * Slot 2: invokes the ListenerProvider target with a Runnabled callback and returns nothing.
     * The raw (Runnabled) cast makes the static argument type equal runListenerType for
     * invokeExact; generic arguments are erased and take no part in the match.
     */
    private static void runListener(ListenerProvider instance,Runnabled<net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler> param1) {
        Linkage slot = Linkage.cells.get(2);
        if (slot == null) {
            try {
                slot = Linkage.keep(2,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",runListenerType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(2,null,error);
            }
        }
        try {
            ((CallSite)slot.get()).getTarget().invokeExact(instance,(Runnabled)param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Shared by slots 2 and 80.
     */
    private static MethodType runListenerType() {
        Class<?>[] classes = new Class<?>[]{ListenerProvider.class,Runnabled.class};
        return MethodType.methodType(Void.TYPE,classes);
    }

    /**
     * Slot 3: one-argument call from BungeeCore to ListenerProvider; its result is passed straight
     * to runListener.
     */
    private static ListenerProvider getListenerProvider(BungeeCore instance) {
        Linkage slot = Linkage.cells.get(3);
        if (slot == null) {
            try {
                slot = Linkage.keep(3,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",bungeeCoreToListenerType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(3,null,error);
            }
        }
        try {
            return (ListenerProvider)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Shared by slots 3 and 81.
     */
    private static MethodType bungeeCoreToListenerType() {
        Class<?>[] classes = new Class<?>[]{BungeeCore.class};
        return MethodType.methodType(ListenerProvider.class,classes);
    }

    /**
     * Slot 4: takes the CloudBasedCore from slot 5 and returns a BungeeCore, the middle step of
     * the first listener chain.
     */
    private static BungeeCore getBungeeCore(CloudBasedCore instance) {
        Linkage slot = Linkage.cells.get(4);
        if (slot == null) {
            try {
                slot = Linkage.keep(4,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",cloudCoreToBungeeType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(4,null,error);
            }
        }
        try {
            return (BungeeCore)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Shared by slots 4, 9 and 82, three independent call sites with the same shape, each linked
     * on its own first use.
     */
    private static MethodType cloudCoreToBungeeType() {
        Class<?>[] classes = new Class<?>[]{CloudBasedCore.class};
        return MethodType.methodType(BungeeCore.class,classes);
    }

    /**
     * Slot 5: no receiver and no arguments, so only a static method or a static getter can serve
     * as its target.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage slot = Linkage.cells.get(5);
        if (slot == null) {
            try {
                slot = Linkage.keep(5,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",cloudCoreGetterType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(5,null,error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)slot.get()).getTarget().invokeExact();
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Shared by slots 5, 10, 18, 77 and 83; each of those cells links independently even though
     * the shape is identical.
     */
    private static MethodType cloudCoreGetterType() {
        Class<?>[] classes = new Class<?>[]{};
        return MethodType.methodType(CloudBasedCore.class,classes);
    }

    /**
     * Slot 6: invoked from inside the first listener lambda, so it links when the lambda first
     * runs, not on entry to the handler.
     */
    private static void handleProxiedEvent(ProxiedHandler instance,ProxiedPlayer param1,PostLoginEvent param2) {
        Linkage slot = Linkage.cells.get(6);
        if (slot == null) {
            try {
                slot = Linkage.keep(6,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",proxiedHandlerEventType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(6,null,error);
            }
        }
        try {
            ((CallSite)slot.get()).getTarget().invokeExact(instance,param1,param2);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Argument order is handler, platform player, event, matching the call in the first lambda.
     */
    private static MethodType proxiedHandlerEventType() {
        Class<?>[] classes = new Class<?>[]{ProxiedHandler.class,ProxiedPlayer.class,PostLoginEvent.class};
        return MethodType.methodType(Void.TYPE,classes);
    }

    /**
     * Slot 7: reads a ProxiedPlayer from the event inside the first lambda, so it is evaluated
     * again on every callback invocation.
     */
    private static ProxiedPlayer getEventPlayer(PostLoginEvent instance) {
        Linkage slot = Linkage.cells.get(7);
        if (slot == null) {
            try {
                slot = Linkage.keep(7,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",eventToProxiedPlayerType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(7,null,error);
            }
        }
        try {
            return (ProxiedPlayer)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Shared by slots 7, 12 and 14.
     */
    private static MethodType eventToProxiedPlayerType() {
        Class<?>[] classes = new Class<?>[]{PostLoginEvent.class};
        return MethodType.methodType(ProxiedPlayer.class,classes);
    }

    /**
     * Slot 8: receives a BungeeCore and the player's UUID and returns the ProxiedAPIPlayer used
     * for the rest of the handler; the UUID is the only data from the event it receives.
     */
    private static ProxiedAPIPlayer createApiPlayer(BungeeCore instance,UUID param1) {
        Linkage slot = Linkage.cells.get(8);
        if (slot == null) {
            try {
                slot = Linkage.keep(8,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",createApiPlayerType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(8,null,error);
            }
        }
        try {
            return (ProxiedAPIPlayer)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * The BungeeCore must come first, matching the argument order in createApiPlayer's invokeExact
     * call.
     */
    private static MethodType createApiPlayerType() {
        Class<?>[] classes = new Class<?>[]{BungeeCore.class,UUID.class};
        return MethodType.methodType(ProxiedAPIPlayer.class,classes);
    }

    /**
     * Slot 9: same shape as slot 4 but its own cell, linked the first time a player is created.
     */
    private static BungeeCore getBungeeCoreForApi(CloudBasedCore instance) {
        Linkage slot = Linkage.cells.get(9);
        if (slot == null) {
            try {
                slot = Linkage.keep(9,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",cloudCoreToBungeeType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(9,null,error);
            }
        }
        try {
            return (BungeeCore)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 10: supplies the CloudBasedCore for slot 9; Java evaluates arguments left to right, so
     * it runs before the UUID chain.
     */
    private static CloudBasedCore getCloudCoreForApi() {
        Linkage slot = Linkage.cells.get(10);
        if (slot == null) {
            try {
                slot = Linkage.keep(10,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",cloudCoreGetterType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(10,null,error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)slot.get()).getTarget().invokeExact();
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 11: reads a UUID from a ProxiedPlayer and hands it to createApiPlayer unchanged.
     */
    private static UUID getPlayerUuid(ProxiedPlayer instance) {
        Linkage slot = Linkage.cells.get(11);
        if (slot == null) {
            try {
                slot = Linkage.keep(11,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",playerUuidType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(11,null,error);
            }
        }
        try {
            return (UUID)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * (ProxiedPlayer) to UUID, used only by slot 11.
     */
    private static MethodType playerUuidType() {
        Class<?>[] classes = new Class<?>[]{ProxiedPlayer.class};
        return MethodType.methodType(UUID.class,classes);
    }

    /**
     * Slot 12: the same extraction as slot 7 in a separate cell, evaluated after slots 10 and 9
     * because of left-to-right argument order.
     */
    private static ProxiedPlayer getEventPlayerForUuid(PostLoginEvent instance) {
        Linkage slot = Linkage.cells.get(12);
        if (slot == null) {
            try {
                slot = Linkage.keep(12,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",eventToProxiedPlayerType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(12,null,error);
            }
        }
        try {
            return (ProxiedPlayer)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 13: two arguments and no result; the only place the ProxiedPlayer object itself, rather
     * than its UUID, reaches the API player.
     */
    private static void bindPlayer(ProxiedAPIPlayer instance,ProxiedPlayer param1) {
        Linkage slot = Linkage.cells.get(13);
        if (slot == null) {
            try {
                slot = Linkage.keep(13,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",bindPlayerType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(13,null,error);
            }
        }
        try {
            ((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType bindPlayerType() {
        Class<?>[] classes = new Class<?>[]{ProxiedAPIPlayer.class,ProxiedPlayer.class};
        return MethodType.methodType(Void.TYPE,classes);
    }

    /**
     * Slot 14: a third extraction of the event player; slots 7, 12 and 14 each call the target
     * again instead of sharing one local value.
     */
    private static ProxiedPlayer getEventPlayerForBind(PostLoginEvent instance) {
        Linkage slot = Linkage.cells.get(14);
        if (slot == null) {
            try {
                slot = Linkage.keep(14,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",eventToProxiedPlayerType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(14,null,error);
            }
        }
        try {
            return (ProxiedPlayer)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 15: the long is passed as a primitive and setLoginTimeType declares long.class, so no
     * boxing occurs and invokeExact matches.
     */
    private static void setLoginTime(ProxiedAPIPlayer instance,long param1) {
        Linkage slot = Linkage.cells.get(15);
        if (slot == null) {
            try {
                slot = Linkage.keep(15,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",setLoginTimeType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(15,null,error);
            }
        }
        try {
            ((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType setLoginTimeType() {
        Class<?>[] classes = new Class<?>[]{ProxiedAPIPlayer.class,long.class};
        return MethodType.methodType(Void.TYPE,classes);
    }

    /**
     * Slot 16: zero-argument call returning a primitive long; the (long) cast on invokeExact fixes
     * the expected return type, and casting to Long instead would make invokeExact throw
     * WrongMethodTypeException.
     */
    private static long currentTime() {
        Linkage slot = Linkage.cells.get(16);
        if (slot == null) {
            try {
                slot = Linkage.keep(16,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",currentTimeType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(16,null,error);
            }
        }
        try {
            return (long)((CallSite)slot.get()).getTarget().invokeExact();
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType currentTimeType() {
        Class<?>[] classes = new Class<?>[]{};
        return MethodType.methodType(Long.TYPE,classes);
    }

    /**
     * Slot 17: passes the Runnable built in handleEvent to the CloudBasedCore target and returns
     * when that target returns, whatever the target does with the Runnable.
     */
    private static void runOnCloudCore(CloudBasedCore instance,Runnable param1) {
        Linkage slot = Linkage.cells.get(17);
        if (slot == null) {
            try {
                slot = Linkage.keep(17,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",runOnCloudCoreType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(17,null,error);
            }
        }
        try {
            ((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType runOnCloudCoreType() {
        Class<?>[] classes = new Class<?>[]{CloudBasedCore.class,Runnable.class};
        return MethodType.methodType(Void.TYPE,classes);
    }

    /**
     * Slot 18: its own cell for the core that receives the Runnable, evaluated as the first
     * argument of slot 17.
     */
    private static CloudBasedCore getCloudCoreForRun() {
        Linkage slot = Linkage.cells.get(18);
        if (slot == null) {
            try {
                slot = Linkage.keep(18,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",cloudCoreGetterType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(18,null,error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)slot.get()).getTarget().invokeExact();
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 19: boolean from a MaintenanceModule; only a true result makes the Runnable call
     * hasPermission.
     */
    private static boolean isMaintenance(MaintenanceModule instance) {
        Linkage slot = Linkage.cells.get(19);
        if (slot == null) {
            try {
                slot = Linkage.keep(19,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",maintenanceCheckType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(19,null,error);
            }
        }
        try {
            return (boolean)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType maintenanceCheckType() {
        Class<?>[] classes = new Class<?>[]{MaintenanceModule.class};
        return MethodType.methodType(Boolean.TYPE,classes);
    }

    /**
     * Slot 20: zero-argument source of the MaintenanceModule, evaluated on every run of the
     * Runnable before isMaintenance.
     */
    private static MaintenanceModule getMaintenanceModule() {
        Linkage slot = Linkage.cells.get(20);
        if (slot == null) {
            try {
                slot = Linkage.keep(20,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",maintenanceGetterType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(20,null,error);
            }
        }
        try {
            return (MaintenanceModule)((CallSite)slot.get()).getTarget().invokeExact();
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType maintenanceGetterType() {
        Class<?>[] classes = new Class<?>[]{};
        return MethodType.methodType(MaintenanceModule.class,classes);
    }

    /**
     * Slot 21: (ProxiedAPIPlayer, String) to boolean; same shape as slot 67 but its own cell, so
     * the two permission checks may resolve to different members.
     */
    private static boolean hasPermission(ProxiedAPIPlayer instance,String param1) {
        Linkage slot = Linkage.cells.get(21);
        if (slot == null) {
            try {
                slot = Linkage.keep(21,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",playerHasPermissionType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(21,null,error);
            }
        }
        try {
            return (boolean)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Shared by slots 21 and 67.
     */
    private static MethodType playerHasPermissionType() {
        Class<?>[] classes = new Class<?>[]{ProxiedAPIPlayer.class,String.class};
        return MethodType.methodType(Boolean.TYPE,classes);
    }

    /**
     * Slot 22: adds to a raw List and returns a boolean that handleEvent ignores; the Object
     * parameter lets the static type equal listAddType, where the element type is erased.
     */
    private static boolean listAdd(List instance,Object param1) {
        Linkage slot = Linkage.cells.get(22);
        if (slot == null) {
            try {
                slot = Linkage.keep(22,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",listAddType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(22,null,error);
            }
        }
        try {
            return (boolean)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * (List, Object) to boolean, shared by the six list slots 22, 31, 42, 64, 68 and 78.
     */
    private static MethodType listAddType() {
        Class<?>[] classes = new Class<?>[]{List.class,Object.class};
        return MethodType.methodType(Boolean.TYPE,classes);
    }

    /**
     * Slot 23: turns the finished first-line builder into the String that is added to the list.
     */
    private static String builderToString(StringBuilder instance) {
        Linkage slot = Linkage.cells.get(23);
        if (slot == null) {
            try {
                slot = Linkage.keep(23,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderToStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(23,null,error);
            }
        }
        try {
            return (String)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Shared by six slots: 23, 32, 43, 56, 65 and 69.
     */
    private static MethodType builderToStringType() {
        Class<?>[] classes = new Class<?>[]{StringBuilder.class};
        return MethodType.methodType(String.class,classes);
    }

    /**
     * Slot 24: outermost append of the first line, so it runs last and adds the name from
     * getPlayerName.
     */
    private static StringBuilder appendString(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(24);
        if (slot == null) {
            try {
                slot = Linkage.keep(24,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(24,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * (StringBuilder, String) to StringBuilder, shared by 15 append slots; each append's result is
     * passed as the builder to the next outer append, so the text accumulates only through these
     * return values.
     */
    private static MethodType builderAppendStringType() {
        Class<?>[] classes = new Class<?>[]{StringBuilder.class,String.class};
        return MethodType.methodType(StringBuilder.class,classes);
    }

    /**
     * Slot 25: third append of the first line, adding fragment intConstants[2] after the APIPlayer
     * name.
     */
    private static StringBuilder appendString2(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(25);
        if (slot == null) {
            try {
                slot = Linkage.keep(25,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(25,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 26: second append of the first line; its String comes from getApiPlayerName.
     */
    private static StringBuilder appendString3(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(26);
        if (slot == null) {
            try {
                slot = Linkage.keep(26,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(26,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 27: innermost, hence first, append of the first line, writing fragment intConstants[1]
     * into an empty builder.
     */
    private static StringBuilder appendString4(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(27);
        if (slot == null) {
            try {
                slot = Linkage.keep(27,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(27,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 28: reads a String from an APIPlayer, so it takes the reference returned by slot 29;
     * invokeExact would reject an argument whose static type is ProxiedAPIPlayer.
     */
    private static String getApiPlayerName(APIPlayer instance) {
        Linkage slot = Linkage.cells.get(28);
        if (slot == null) {
            try {
                slot = Linkage.keep(28,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",apiPlayerNameType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(28,null,error);
            }
        }
        try {
            return (String)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType apiPlayerNameType() {
        Class<?>[] classes = new Class<?>[]{APIPlayer.class};
        return MethodType.methodType(String.class,classes);
    }

    /**
     * Slot 29: call from ProxiedAPIPlayer to APIPlayer; its result is used only as slot 28's
     * argument.
     */
    private static APIPlayer toApiPlayer(ProxiedAPIPlayer instance) {
        Linkage slot = Linkage.cells.get(29);
        if (slot == null) {
            try {
                slot = Linkage.keep(29,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",proxiedToApiPlayerType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(29,null,error);
            }
        }
        try {
            return (APIPlayer)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType proxiedToApiPlayerType() {
        Class<?>[] classes = new Class<?>[]{ProxiedAPIPlayer.class};
        return MethodType.methodType(APIPlayer.class,classes);
    }

    /**
     * Slot 30: reads a String straight from the ProxiedAPIPlayer for the end of the first line.
     */
    private static String getPlayerName(ProxiedAPIPlayer instance) {
        Linkage slot = Linkage.cells.get(30);
        if (slot == null) {
            try {
                slot = Linkage.keep(30,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",proxiedPlayerNameType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(30,null,error);
            }
        }
        try {
            return (String)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType proxiedPlayerNameType() {
        Class<?>[] classes = new Class<?>[]{ProxiedAPIPlayer.class};
        return MethodType.methodType(String.class,classes);
    }

    /**
     * Slot 31: adds the friends line, always the second entry.
     */
    private static boolean listAdd2(List instance,Object param1) {
        Linkage slot = Linkage.cells.get(31);
        if (slot == null) {
            try {
                slot = Linkage.keep(31,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",listAddType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(31,null,error);
            }
        }
        try {
            return (boolean)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 32: finishes the friends line into a String.
     */
    private static String builderToString2(StringBuilder instance) {
        Linkage slot = Linkage.cells.get(32);
        if (slot == null) {
            try {
                slot = Linkage.keep(32,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderToStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(32,null,error);
            }
        }
        try {
            return (String)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 33: outermost append of the friends line, adding fragment intConstants[4] after the
     * count.
     */
    private static StringBuilder appendString5(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(33);
        if (slot == null) {
            try {
                slot = Linkage.keep(33,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(33,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 34: appends the primitive long from streamCount; builderAppendLongType declares
     * long.class, so no boxing is involved.
     */
    private static StringBuilder appendLong(StringBuilder instance,long param1) {
        Linkage slot = Linkage.cells.get(34);
        if (slot == null) {
            try {
                slot = Linkage.keep(34,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendLongType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(34,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Shared by slots 34 and 45.
     */
    private static MethodType builderAppendLongType() {
        Class<?>[] classes = new Class<?>[]{StringBuilder.class,long.class};
        return MethodType.methodType(StringBuilder.class,classes);
    }

    /**
     * Slot 35: first append of the friends line, writing fragment intConstants[3].
     */
    private static StringBuilder appendString6(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(35);
        if (slot == null) {
            try {
                slot = Linkage.keep(35,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(35,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 36: counts a raw Stream and ends the friends pipeline; streams are lazy, so the filter
     * predicate only runs during this call.
     */
    private static long streamCount(Stream instance) {
        Linkage slot = Linkage.cells.get(36);
        if (slot == null) {
            try {
                slot = Linkage.keep(36,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",streamCountType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(36,null,error);
            }
        }
        try {
            return (long)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Shared by slots 36 and 47.
     */
    private static MethodType streamCountType() {
        Class<?>[] classes = new Class<?>[]{Stream.class};
        return MethodType.methodType(Long.TYPE,classes);
    }

    /**
     * Slot 37: applies the Predicate<APIPlayer>; the raw (Predicate) cast at the call makes the
     * static type equal streamFilterType for invokeExact.
     */
    private static Stream streamFilter(Stream instance,Predicate<APIPlayer> param1) {
        Linkage slot = Linkage.cells.get(37);
        if (slot == null) {
            try {
                slot = Linkage.keep(37,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",streamFilterType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(37,null,error);
            }
        }
        try {
            return (Stream)((CallSite)slot.get()).getTarget().invokeExact(instance,(Predicate)param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Shared by slots 37 and 48.
     */
    private static MethodType streamFilterType() {
        Class<?>[] classes = new Class<?>[]{Stream.class,Predicate.class};
        return MethodType.methodType(Stream.class,classes);
    }

    /**
     * Slot 38: opens a Stream over the friends List; no element is read until slot 36 counts.
     */
    private static Stream listStream(List instance) {
        Linkage slot = Linkage.cells.get(38);
        if (slot == null) {
            try {
                slot = Linkage.keep(38,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",listStreamType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(38,null,error);
            }
        }
        try {
            return (Stream)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Shared by slots 38 and 49.
     */
    private static MethodType listStreamType() {
        Class<?>[] classes = new Class<?>[]{List.class};
        return MethodType.methodType(Stream.class,classes);
    }

    /**
     * Slot 39: takes the Friends object and returns a raw List whose elements the stream chain
     * treats as APIPlayer.
     */
    private static List friendsList(Friends instance) {
        Linkage slot = Linkage.cells.get(39);
        if (slot == null) {
            try {
                slot = Linkage.keep(39,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",friendsListType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(39,null,error);
            }
        }
        try {
            return (List)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType friendsListType() {
        Class<?>[] classes = new Class<?>[]{Friends.class};
        return MethodType.methodType(List.class,classes);
    }

    /**
     * Slot 40: innermost and first-evaluated call of the friends chain, reading a Friends object
     * from the ProxiedAPIPlayer.
     */
    private static Friends getPlayerFriends(ProxiedAPIPlayer instance) {
        Linkage slot = Linkage.cells.get(40);
        if (slot == null) {
            try {
                slot = Linkage.keep(40,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",playerFriendsType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(40,null,error);
            }
        }
        try {
            return (Friends)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType playerFriendsType() {
        Class<?>[] classes = new Class<?>[]{ProxiedAPIPlayer.class};
        return MethodType.methodType(Friends.class,classes);
    }

    /**
     * Slot 41: (ProxiedAPIPlayer) to boolean; its result alone decides whether slots 42 to 51 are
     * reached, so those cells stay empty until a player passes this check.
     */
    private static boolean checkPlayer(ProxiedAPIPlayer instance) {
        Linkage slot = Linkage.cells.get(41);
        if (slot == null) {
            try {
                slot = Linkage.keep(41,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",playerCheckType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(41,null,error);
            }
        }
        try {
            return (boolean)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType playerCheckType() {
        Class<?>[] classes = new Class<?>[]{ProxiedAPIPlayer.class};
        return MethodType.methodType(Boolean.TYPE,classes);
    }

    /**
     * Slot 42: adds the clan line, which becomes the third entry when present.
     */
    private static boolean listAdd3(List instance,Object param1) {
        Linkage slot = Linkage.cells.get(42);
        if (slot == null) {
            try {
                slot = Linkage.keep(42,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",listAddType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(42,null,error);
            }
        }
        try {
            return (boolean)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 43: finishes the clan line into a String.
     */
    private static String builderToString3(StringBuilder instance) {
        Linkage slot = Linkage.cells.get(43);
        if (slot == null) {
            try {
                slot = Linkage.keep(43,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderToStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(43,null,error);
            }
        }
        try {
            return (String)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 44: outermost append of the clan line, writing fragment intConstants[6] after the
     * count.
     */
    private static StringBuilder appendString7(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(44);
        if (slot == null) {
            try {
                slot = Linkage.keep(44,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(44,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 45: appends the connected-member count as a primitive long.
     */
    private static StringBuilder appendLong2(StringBuilder instance,long param1) {
        Linkage slot = Linkage.cells.get(45);
        if (slot == null) {
            try {
                slot = Linkage.keep(45,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendLongType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(45,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 46: first append of the clan line, writing fragment intConstants[5].
     */
    private static StringBuilder appendString8(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(46);
        if (slot == null) {
            try {
                slot = Linkage.keep(46,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(46,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 47: counts clan members passing the filter; a clan of four with one connected member
     * appends 1.
     */
    private static long streamCount2(Stream instance) {
        Linkage slot = Linkage.cells.get(47);
        if (slot == null) {
            try {
                slot = Linkage.keep(47,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",streamCountType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(47,null,error);
            }
        }
        try {
            return (long)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 48: filter step for the clan stream, with the same shape as slot 37 but its own cell.
     */
    private static Stream streamFilter2(Stream instance,Predicate<APIPlayer> param1) {
        Linkage slot = Linkage.cells.get(48);
        if (slot == null) {
            try {
                slot = Linkage.keep(48,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",streamFilterType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(48,null,error);
            }
        }
        try {
            return (Stream)((CallSite)slot.get()).getTarget().invokeExact(instance,(Predicate)param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 49: streams the raw clan member List.
     */
    private static Stream listStream2(List instance) {
        Linkage slot = Linkage.cells.get(49);
        if (slot == null) {
            try {
                slot = Linkage.keep(49,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",listStreamType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(49,null,error);
            }
        }
        try {
            return (Stream)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 50: reads the member List from a Clan.
     */
    private static List getClanMembers(Clan instance) {
        Linkage slot = Linkage.cells.get(50);
        if (slot == null) {
            try {
                slot = Linkage.keep(50,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",clanMembersType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(50,null,error);
            }
        }
        try {
            return (List)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType clanMembersType() {
        Class<?>[] classes = new Class<?>[]{Clan.class};
        return MethodType.methodType(List.class,classes);
    }

    /**
     * Slot 51: first call of the clan chain, reached only when checkPlayer returned true.
     */
    private static Clan getPlayerClan(ProxiedAPIPlayer instance) {
        Linkage slot = Linkage.cells.get(51);
        if (slot == null) {
            try {
                slot = Linkage.keep(51,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",playerClanType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(51,null,error);
            }
        }
        try {
            return (Clan)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType playerClanType() {
        Class<?>[] classes = new Class<?>[]{ProxiedAPIPlayer.class};
        return MethodType.methodType(Clan.class,classes);
    }

    /**
     * Slot 52: writes fragment intConstants[7] into the verification line's builder before the
     * branch is taken.
     */
    private static StringBuilder appendString9(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(52);
        if (slot == null) {
            try {
                slot = Linkage.keep(52,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(52,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 53: its boolean selects between fragment intConstants[8] and the invite text.
     */
    private static boolean checkVerification(VerificationObject instance) {
        Linkage slot = Linkage.cells.get(53);
        if (slot == null) {
            try {
                slot = Linkage.keep(53,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",checkVerificationType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(53,null,error);
            }
        }
        try {
            return (boolean)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType checkVerificationType() {
        Class<?>[] classes = new Class<?>[]{VerificationObject.class};
        return MethodType.methodType(Boolean.TYPE,classes);
    }

    /**
     * Slot 54: (ProxiedAPIPlayer, VerificationType) to VerificationObject; its second argument
     * comes from slot 55, evaluated before this call.
     */
    private static VerificationObject getVerification(ProxiedAPIPlayer instance,VerificationType param1) {
        Linkage slot = Linkage.cells.get(54);
        if (slot == null) {
            try {
                slot = Linkage.keep(54,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",verificationLookupType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(54,null,error);
            }
        }
        try {
            return (VerificationObject)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType verificationLookupType() {
        Class<?>[] classes = new Class<?>[]{ProxiedAPIPlayer.class,VerificationType.class};
        return MethodType.methodType(VerificationObject.class,classes);
    }

    /**
     * Slot 55: zero-argument source of a VerificationType, the only wrapper whose shape matches
     * the classConstants entry, so its spec may name a method or a static field.
     */
    private static VerificationType getVerificationType() {
        Linkage slot = Linkage.cells.get(55);
        if (slot == null) {
            try {
                slot = Linkage.keep(55,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",verificationTypeGetterType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(55,null,error);
            }
        }
        try {
            return (VerificationType)((CallSite)slot.get()).getTarget().invokeExact();
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType verificationTypeGetterType() {
        Class<?>[] classes = new Class<?>[]{};
        return MethodType.methodType(VerificationType.class,classes);
    }

    /**
     * Slot 56: finishes the invite suffix into a String before it is appended to the line builder.
     */
    private static String builderToString4(StringBuilder instance) {
        Linkage slot = Linkage.cells.get(56);
        if (slot == null) {
            try {
                slot = Linkage.keep(56,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderToStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(56,null,error);
            }
        }
        try {
            return (String)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 57: outermost append of the invite suffix, adding fragment intConstants[11].
     */
    private static StringBuilder appendString10(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(57);
        if (slot == null) {
            try {
                slot = Linkage.keep(57,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(57,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 58: adds the invite code returned by slot 60 to the suffix.
     */
    private static StringBuilder appendString11(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(58);
        if (slot == null) {
            try {
                slot = Linkage.keep(58,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(58,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 59: first append of the invite suffix, writing fragment intConstants[9].
     */
    private static StringBuilder appendString12(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(59);
        if (slot == null) {
            try {
                slot = Linkage.keep(59,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(59,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 60: reads a String code from an Invite.
     */
    private static String getInviteCode(Invite instance) {
        Linkage slot = Linkage.cells.get(60);
        if (slot == null) {
            try {
                slot = Linkage.keep(60,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",inviteCodeType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(60,null,error);
            }
        }
        try {
            return (String)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType inviteCodeType() {
        Class<?>[] classes = new Class<?>[]{Invite.class};
        return MethodType.methodType(String.class,classes);
    }

    /**
     * Slot 61: looks an Invite up on an InviteManager with the String from intConstants[10], which
     * is the same for every player.
     */
    private static Invite getInvite(InviteManager instance,String param1) {
        Linkage slot = Linkage.cells.get(61);
        if (slot == null) {
            try {
                slot = Linkage.keep(61,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",inviteLookupType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(61,null,error);
            }
        }
        try {
            return (Invite)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType inviteLookupType() {
        Class<?>[] classes = new Class<?>[]{InviteManager.class,String.class};
        return MethodType.methodType(Invite.class,classes);
    }

    /**
     * Slot 62: reads the InviteManager from a DiscordModule.
     */
    private static InviteManager getInviteManager(DiscordModule instance) {
        Linkage slot = Linkage.cells.get(62);
        if (slot == null) {
            try {
                slot = Linkage.keep(62,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",discordInviteManagerType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(62,null,error);
            }
        }
        try {
            return (InviteManager)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType discordInviteManagerType() {
        Class<?>[] classes = new Class<?>[]{DiscordModule.class};
        return MethodType.methodType(InviteManager.class,classes);
    }

    /**
     * Slot 63: zero-argument source of the DiscordModule; it and slots 56 to 62 link only after
     * some player fails the verification check.
     */
    private static DiscordModule getDiscordModule() {
        Linkage slot = Linkage.cells.get(63);
        if (slot == null) {
            try {
                slot = Linkage.keep(63,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",discordModuleGetterType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(63,null,error);
            }
        }
        try {
            return (DiscordModule)((CallSite)slot.get()).getTarget().invokeExact();
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType discordModuleGetterType() {
        Class<?>[] classes = new Class<?>[]{};
        return MethodType.methodType(DiscordModule.class,classes);
    }

    /**
     * Slot 64: adds the verification line, present in every list that reaches setPlayerList.
     */
    private static boolean listAdd4(List instance,Object param1) {
        Linkage slot = Linkage.cells.get(64);
        if (slot == null) {
            try {
                slot = Linkage.keep(64,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",listAddType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(64,null,error);
            }
        }
        try {
            return (boolean)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 65: finishes the verification line after the suffix is appended.
     */
    private static String builderToString5(StringBuilder instance) {
        Linkage slot = Linkage.cells.get(65);
        if (slot == null) {
            try {
                slot = Linkage.keep(65,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderToStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(65,null,error);
            }
        }
        try {
            return (String)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 66: appends the chosen suffix to the builder from slot 52, the only append whose
     * receiver is a named local.
     */
    private static StringBuilder appendString13(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(66);
        if (slot == null) {
            try {
                slot = Linkage.keep(66,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(66,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 67: boolean gate for the two report lines, checked with the String from
     * intConstants[12].
     */
    private static boolean checkPermission(ProxiedAPIPlayer instance,String param1) {
        Linkage slot = Linkage.cells.get(67);
        if (slot == null) {
            try {
                slot = Linkage.keep(67,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",playerHasPermissionType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(67,null,error);
            }
        }
        try {
            return (boolean)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 68: adds the report count line.
     */
    private static boolean listAdd5(List instance,Object param1) {
        Linkage slot = Linkage.cells.get(68);
        if (slot == null) {
            try {
                slot = Linkage.keep(68,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",listAddType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(68,null,error);
            }
        }
        try {
            return (boolean)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 69: finishes the report count line into a String.
     */
    private static String builderToString6(StringBuilder instance) {
        Linkage slot = Linkage.cells.get(69);
        if (slot == null) {
            try {
                slot = Linkage.keep(69,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderToStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(69,null,error);
            }
        }
        try {
            return (String)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 70: outermost append of the report line, adding fragment intConstants[14].
     */
    private static StringBuilder appendString14(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(70);
        if (slot == null) {
            try {
                slot = Linkage.keep(70,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(70,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 71: appends the int list size; builderAppendIntType declares int.class to match
     * listSize's primitive result, while the friend and clan counts use the long variant.
     */
    private static StringBuilder appendInt(StringBuilder instance,int param1) {
        Linkage slot = Linkage.cells.get(71);
        if (slot == null) {
            try {
                slot = Linkage.keep(71,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendIntType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(71,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType builderAppendIntType() {
        Class<?>[] classes = new Class<?>[]{StringBuilder.class,int.class};
        return MethodType.methodType(StringBuilder.class,classes);
    }

    /**
     * Slot 72: first append of the report line, writing fragment intConstants[13].
     */
    private static StringBuilder appendString15(StringBuilder instance,String param1) {
        Linkage slot = Linkage.cells.get(72);
        if (slot == null) {
            try {
                slot = Linkage.keep(72,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",builderAppendStringType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(72,null,error);
            }
        }
        try {
            return (StringBuilder)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 73: int size of the raw List from slot 74; an empty list gives 0, and the line is still
     * added.
     */
    private static int listSize(List instance) {
        Linkage slot = Linkage.cells.get(73);
        if (slot == null) {
            try {
                slot = Linkage.keep(73,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",listSizeType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(73,null,error);
            }
        }
        try {
            return (int)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType listSizeType() {
        Class<?>[] classes = new Class<?>[]{List.class};
        return MethodType.methodType(Integer.TYPE,classes);
    }

    /**
     * Slot 74: reads a raw List from the ReportAdapter, of which only the size is used.
     */
    private static List getReportList(ReportAdapter instance) {
        Linkage slot = Linkage.cells.get(74);
        if (slot == null) {
            try {
                slot = Linkage.keep(74,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",reportAdapterListType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(74,null,error);
            }
        }
        try {
            return (List)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType reportAdapterListType() {
        Class<?>[] classes = new Class<?>[]{ReportAdapter.class};
        return MethodType.methodType(List.class,classes);
    }

    /**
     * Slot 75: AdapterHandler to ReportAdapter, the third step of the report chain.
     */
    private static ReportAdapter getReportAdapter(AdapterHandler instance) {
        Linkage slot = Linkage.cells.get(75);
        if (slot == null) {
            try {
                slot = Linkage.keep(75,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",adapterReportType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(75,null,error);
            }
        }
        try {
            return (ReportAdapter)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType adapterReportType() {
        Class<?>[] classes = new Class<?>[]{AdapterHandler.class};
        return MethodType.methodType(ReportAdapter.class,classes);
    }

    /**
     * Slot 76: CloudBasedCore to AdapterHandler, the second step of the report chain.
     */
    private static AdapterHandler getAdapterHandler(CloudBasedCore instance) {
        Linkage slot = Linkage.cells.get(76);
        if (slot == null) {
            try {
                slot = Linkage.keep(76,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",coreAdapterType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(76,null,error);
            }
        }
        try {
            return (AdapterHandler)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType coreAdapterType() {
        Class<?>[] classes = new Class<?>[]{CloudBasedCore.class};
        return MethodType.methodType(AdapterHandler.class,classes);
    }

    /**
     * Slot 77: the core at the start of the report chain; slots 68 to 78 link only once a player
     * passes checkPermission.
     */
    private static CloudBasedCore getCloudCoreForAdapter() {
        Linkage slot = Linkage.cells.get(77);
        if (slot == null) {
            try {
                slot = Linkage.keep(77,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",cloudCoreGetterType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(77,null,error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)slot.get()).getTarget().invokeExact();
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 78: adds fragment intConstants[15] as the last entry when the permission check passed.
     */
    private static boolean listAdd6(List instance,Object param1) {
        Linkage slot = Linkage.cells.get(78);
        if (slot == null) {
            try {
                slot = Linkage.keep(78,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",listAddType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(78,null,error);
            }
        }
        try {
            return (boolean)((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 79: hands the finished list to the player, once per run of the Runnable that did not
     * return early.
     */
    private static void setPlayerList(ProxiedAPIPlayer instance,List param1) {
        Linkage slot = Linkage.cells.get(79);
        if (slot == null) {
            try {
                slot = Linkage.keep(79,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",setPlayerListType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(79,null,error);
            }
        }
        try {
            ((CallSite)slot.get()).getTarget().invokeExact(instance,param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static MethodType setPlayerListType() {
        Class<?>[] classes = new Class<?>[]{ProxiedAPIPlayer.class,List.class};
        return MethodType.methodType(Void.TYPE,classes);
    }

    /**
     * Slot 80: second listener dispatch, the same shape as slot 2 in its own cell.
     */
    private static void runListener2(ListenerProvider instance,Runnabled<net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler> param1) {
        Linkage slot = Linkage.cells.get(80);
        if (slot == null) {
            try {
                slot = Linkage.keep(80,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",runListenerType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(80,null,error);
            }
        }
        try {
            ((CallSite)slot.get()).getTarget().invokeExact(instance,(Runnabled)param1);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 81: ListenerProvider for the second round.
     */
    private static ListenerProvider getListenerProvider2(BungeeCore instance) {
        Linkage slot = Linkage.cells.get(81);
        if (slot == null) {
            try {
                slot = Linkage.keep(81,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",bungeeCoreToListenerType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(81,null,error);
            }
        }
        try {
            return (ListenerProvider)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 82: BungeeCore for the second round.
     */
    private static BungeeCore getBungeeCore2(CloudBasedCore instance) {
        Linkage slot = Linkage.cells.get(82);
        if (slot == null) {
            try {
                slot = Linkage.keep(82,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",cloudCoreToBungeeType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(82,null,error);
            }
        }
        try {
            return (BungeeCore)((CallSite)slot.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 83: core for the second round, evaluated first in that chain.
     */
    private static CloudBasedCore getCloudCore2() {
        Linkage slot = Linkage.cells.get(83);
        if (slot == null) {
            try {
                slot = Linkage.keep(83,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",cloudCoreGetterType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(83,null,error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)slot.get()).getTarget().invokeExact();
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Slot 84, the last cell of Linkage.cells: passes the ProxiedAPIPlayer instead of the raw
     * player, the one difference in shape from slot 6.
     */
    private static void dispatchProxiedEvent(ProxiedHandler instance,ProxiedAPIPlayer param1,PostLoginEvent param2) {
        Linkage slot = Linkage.cells.get(84);
        if (slot == null) {
            try {
                slot = Linkage.keep(84,Linkage.link(bootstrapHandle(),MethodHandles.lookup(),"",dispatchProxiedEventType()),null);
            } catch (LinkageError error) {
                slot = Linkage.keep(84,null,error);
            }
        }
        try {
            ((CallSite)slot.get()).getTarget().invokeExact(instance,param1,param2);
        } catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Differs from proxiedHandlerEventType only in the second parameter, so slots 6 and 84 cannot
     * share a call site.
     */
    private static MethodType dispatchProxiedEventType() {
        Class<?>[] classes = new Class<?>[]{ProxiedHandler.class,ProxiedAPIPlayer.class,PostLoginEvent.class};
        return MethodType.methodType(Void.TYPE,classes);
    }

    /**
     * Write-once cache entry for one slot, holding either a linked value or the LinkageError
     * raised while linking and never replaced once stored; its static helpers perform the linking,
     * error translation and rethrowing used by the wrappers.
     */
    private static final class Linkage {
        /**
         * 85 cells, indexed 0 to 84: cell 1 holds the bootstrap handle and every other cell one
         * wrapper's CallSite. A new wrapper needs a new index and a larger array; reusing an index
         * would give invokeExact a call site of another type, which throws
         * WrongMethodTypeException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(85);

        /**
         * A CallSite, or the bootstrap MethodHandle for cell 1; null when linking failed.
         */
        final Object value;

        /**
         * Non-null exactly when linking failed; get() rethrows it.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new entry only while the cell is empty and returns whatever the cell holds
         * afterwards; if thread A stores first, thread B's compareAndSet fails and B receives A's
         * entry, discarding its own.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot,(Linkage)null,new Linkage(value,error));
            return cells.get(slot);
        }

        /**
         * Rethrows the same cached error instance on every call, so a failure is reported
         * identically each time and never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks the result before it is cached:
         * it must be a CallSite whose target type equals the requested MethodType in arguments[2].
         * Errors pass through unchanged; any other throwable, including the ClassCastException
         * raised for a null result, is wrapped in BootstrapMethodError, a LinkageError the
         * wrappers catch and cache.
         */
        static Object link(MethodHandle bootstrap,Object... arguments) {
            try {
                // invokeWithArguments spreads the array over the bootstrap's parameters, so the
                // wrappers must keep passing exactly (Lookup, String, MethodType) in that order.
                Object linked = bootstrap.invokeWithArguments(arguments);
                // instanceof is false for null, so a bootstrap that printed an exception and
                // returned null is rejected here.
                if (!(linked instanceof CallSite)) throw new ClassCastException();
                // Equality is exact: a target of (Object) to Object does not equal (List) to
                // boolean, so a spec naming a member with a wider signature fails here at link
                // time rather than at invocation.
                if (!((CallSite)linked).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return linked;
            } catch (Error error) {
                // Rethrown without wrapping, so a LinkageError keeps its type when cached, while
                // an Error that is not a LinkageError escapes the wrappers' catch and is not
                // cached at all.
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static Object constant(MethodHandle bootstrap,Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError so it can be cached: a LinkageError cause
         * is returned as it is; otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException NoSuchMethodError, NoSuchFieldException NoSuchFieldError, and
         * anything else IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) return (LinkageError)exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            // The new error's cause is the exception's own cause when it has one and the exception
            // itself otherwise, so the stack trace keeps the reflective failure.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable unwrapped by casting it to the unchecked type parameter, a cast
         * the compiler cannot check; it never returns, and the RuntimeException return type only
         * lets callers write throw Linkage.pass(t) so the compiler sees that path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
