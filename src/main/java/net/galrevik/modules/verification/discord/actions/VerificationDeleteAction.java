/*
 * Resolves one account across its Discord user, its unique id and the server's APIPlayer. When a
 * guild member is known, it queues role rest actions for that member, and it finishes by handling
 * the player's verification objects and messaging the player. perform holds the whole flow. Each
 * private static helper forwards exactly one call through a call site that is linked on first use
 * and cached in its own Linkage cell. bootstrap builds those call sites from descriptor strings,
 * which the static initializer decodes into strings and siteDescriptors before any helper can run.
 * The four public fields carry state between perform's steps, and the constructor seeds two of
 * them.
 */
package net.galrevik.modules.verification.discord.actions;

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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.exceptions.ErrorResponseException;
import net.dv8tion.jda.api.requests.RestAction;
import net.dv8tion.jda.api.requests.restaction.AuditableRestAction;
import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.AdapterCache;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.module.DiscordModuleHandler;
import net.galrevik.modules.discord.module.impl.verification.VerificationModule;
import net.galrevik.modules.discord.module.impl.verification.VerificationSettings;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.PlayerAdapter;
import net.galrevik.serverapi.adapter.database.adapter.RankAdapter;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.VerificationObject;

/**
 * Implements IModuleAction, so the work happens only when perform is called; constructing an
 * instance only passes the id and the user to two setter-type call sites.
 */
public class VerificationDeleteAction implements IModuleAction {

    /**
     * Public and non-final like the other three fields; its type User sits at classTable index 1,
     * so a field-kind descriptor can have bootstrap build a getter or setter for it.
     */
    public User user;
    /**
     * The constructor passes no member, so on a fresh instance this field keeps its default null;
     * perform's role block is gated on a non-null Member read through a call site.
     */
    public Member member;
    /**
     * Holds no value from the constructor; perform first runs an (action, APIPlayer) site with
     * null and later passes a looked-up player through sites of the same type.
     */
    public APIPlayer apiPlayer;
    /**
     * Its type UUID sits at classTable index 0; perform's second branch runs only when the UUID
     * read back is null, and then supplies one taken from a database record.
     */
    public UUID uniqueId;

    /**
     * Follows one of three branches, chosen by which identity is missing, then runs a shared tail:
     * the optional role changes, the verification-object steps and a closing message. Only the
     * first branch can return early, when the stored verification fails its check; the other two
     * always reach the tail. Any Throwable from a call site reaches the caller unchanged through
     * Linkage.pass, so checked exceptions can surface here without being declared.
     */
    @Override
    public void perform() {
        // Passes null through the (action, APIPlayer) site before branching; each branch later
        // passes a player it looked up through a site of the same type, and the tail reads the
        // player back for the verification steps and the message.
        resetApiPlayer(this, null);

        // No user given: this is the id path. The player is found by unique id, and the Discord
        // user and member are then recovered from the player's verification data.
        if (getUser(this) == null) {
            // The player is fetched from the core by the stored UUID, and the result is passed on
            // without a check, so the verification lookups below receive whatever the lookup
            // returned.
            assignApiPlayer(this, findApiPlayer(getCore(), getUniqueId(this)));
            // A verification that fails the check ends the action here: the player gets a message,
            // and no user, member, role or verification-object step runs.
            if (!isVerificationValid(findVerificationObject(getApiPlayer(this), getVerificationType()))) {
                // The message is the player's name followed by the suffix in strings[0].
                // appendSegmentB runs first on the empty builder, so for a name N and suffix S the
                // text is N immediately followed by S, with nothing inserted between them.
                sendApiPlayerMessage(getApiPlayerForMessage(this),
                        builderToString(appendSegment(appendSegmentB(new StringBuilder(), getPlayerName(getApiPlayerForSender(this))),
                                strings[0]))
                );
                // Returning here keeps the shared tail from acting on a player whose verification
                // did not pass the check above.
                return;
            }

            // Reads the Discord user id out of the verification object under the key held in
            // strings[1]; the object is fetched again here through separate sites for the player,
            // the type and the lookup.
            String userId = getVerificationString(findVerificationObjectOf(getApiPlayerForCheck(this), getVerificationTypeDefault()),
                    strings[1]);
            // The same id string feeds both the user lookup here and the guild member request on
            // the next line.
            setUser(this, findUserById(getJda(getDiscordModule()), userId));
            // ErrorResponseException from the member request is caught and dropped, so setMember
            // is skipped and the member field keeps the value it had, which on a fresh instance is
            // its default null.
            try {
                // completeRestAction returns Object, so the cast to Member throws
                // ClassCastException if the request yields some other type; that exception is not
                // caught here.
                setMember(this, (Member) completeRestAction(getGuildRequest(getGuildForLookup(getDiscordModuleForGuild()), userId)));
            } catch (ErrorResponseException ignored) {
            }
        } else if (getUniqueIdForLookup(this) == null) {
            // The Finder pairs the field name held in strings[2] with the user's name, the value
            // to match, in that argument order.
            DatabasePlayer databasePlayer = findDatabasePlayer(getPlayerAdapter(getAdapterHandler(getCoreForAdapter())),
                    createFinder(strings[2], getUserName(getUserForName(this))));
            // The UUID is stored before the player lookup because the next line reads it back
            // through its own site rather than from a local.
            setUniqueIdOf(this, getUniqueIdOf(databasePlayer));
            // This path never calls setMember, so the role block below acts only if a member was
            // already present on the instance.
            assignApiPlayerB(this, findApiPlayerB(getCoreB(), getUniqueIdC(this)));
        } else {
            // Both user and UUID were given: only the player needs loading, by the given UUID, and
            // the user and member are used as they stand.
            updateApiPlayer(this, findApiPlayerC(getCoreC(), getUniqueIdD(this)));
        }

        // Role changes need a guild member; without one, perform goes straight to the
        // verification-object steps and the closing message.
        if (getMemberOf(this) != null) {

            // The rank comes from the RankAdapter alone, with no player argument; the string that
            // getRoleName returns for it is then used to look up a role.
            Rank rank = getRank(getRankAdapter(getAdapterHandlerB(getCoreD())));
            // This lookup uses the member's own guild, while the verified role and the rank-map
            // roles below are looked up in the module's guild.
            Role defaultRole = findRoleB(getGuildB(getMemberC(this)), getRoleName(rank));

            // The role id comes from the VerificationSettings of the VerificationModule that the
            // handler returns for that class; the cast throws ClassCastException if the handler
            // returns any other type.
            String verifiedRoleId = getRoleId(getSettings((VerificationModule) getModuleObject(getModuleHandler(getDiscordModuleC()), VerificationModule.class)));
            Role verifiedRole = findRoleC(getGuildC(getDiscordModuleD()), verifiedRoleId);

            // Walks every entry of the rank map held in the RankAdapter's cache, and each value is
            // cast to Rank. The lambda captures rank and this, so every entry is checked against
            // the same rank and the same member.
            forEachEntry(getRankMap(getAdapterCache(getRankAdapterB(getAdapterHandlerC(getCoreE())))), (finder, value) -> {
                // Each rank's role id is resolved in the module's guild, and an entry whose role
                // is not found there is skipped by the next line.
                String roleId = getRoleNameB((Rank) value);
                Role role = findRoleD(getGuildD(getDiscordModuleE()), roleId);
                if (role == null) return;
                // The rank fetched above is excluded, so only the roles of other ranks are
                // considered; isSame takes both as plain Objects.
                if (isSame(rank, value)) return;
                // Only roles the member currently holds get an action, so a member holding none of
                // the rank roles yields no requests from this loop.
                if (!containsRole(getRoles(getMemberD(this)), role)) return;
                // For each role that survives all three checks, one action is built from the
                // module's guild, the member and the role, and it is handed to the queue site.
                queueRoleAction(createRoleAction(getGuildE(getDiscordModuleF()), getMemberE(this), role));
            });

            // The action pairing the member with the rank's role is queued after the loop, so it
            // follows every request the loop queued; its guild is read from the member.
            queueRoleActionB(createRoleActionB(getGuildF(getMemberF(this)), getMemberG(this), defaultRole));
            // The verified role's action comes last; it is built from the member's guild, although
            // the role itself was found in the module's guild.
            queueRoleActionC(createRoleActionC(getGuildG(getMemberH(this)), getMemberI(this), verifiedRole));

        }

        // Runs on every path that does not return early, with or without a member: a new
        // verification object for the player and type is handed to the send site before the
        // existing one is looked up and removed.
        sendVerificationObject(createVerificationObject(getApiPlayerD(this), getVerificationTypeC()));
        // The lookup for removal runs after the send step, with its own player and type reads
        // through cells 101 and 102.
        removeVerificationObject(findVerificationObjectB(getApiPlayerE(this), getVerificationTypeD()));

        // The closing message has the same shape as the early one, with the player's name first
        // and then the suffix held in strings[3].
        sendApiPlayerMessageB(getApiPlayerF(this),
                builderToStringB(appendSegmentC(appendSegmentD(new StringBuilder(), getPlayerNameB(getApiPlayerG(this))),
                        strings[3]))
        );
    }

    /**
     * Either argument may be null, and perform's branch depends on which one is. Both are passed
     * through setter-type call sites, so the first construction also links cells 110 and 111.
     */
    public VerificationDeleteAction(UUID uniqueId, User user) {
        setUniqueIdB(this, uniqueId);
        setUserB(this, user);
    }

    // Resolves a call site from its descriptor: owner class, member name, then either a method
    // descriptor or a field type index; the length of the last part selects the kind of handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        // Any failure inside, from parsing the index to the handle lookup, is printed and turned
        // into a null return; Linkage.link then rejects the null as not a CallSite and raises a
        // BootstrapMethodError.
        try {
            // siteIndex is parsed as a decimal index into siteDescriptors, so it must be 0 to 49.
            // The descriptor is split on the separator held in strings[4] and must yield at least
            // four parts.
            String[] parts = siteDescriptors[Integer.parseInt(siteIndex)].split(strings[4]);
            // The owner class is loaded with Class.forName, which resolves it through this class's
            // defining loader and initializes it if it has not been initialized yet.
            Class<?> owner = Class.forName(parts[0]);
            String name = parts[1];
            MethodHandle methodHandle = null;
            // Only the length of the fourth part matters, not its characters. For example, length
            // 2 gives findVirtual, length 0 or 1 gives findStatic, length 3 gives findGetter, 4
            // gives findStaticGetter, 5 gives findSetter, and 6 or more gives findStaticSetter.
            int kind = parts[3].length();
            if (kind <= 2) {
                // For methods, the third part is a JVM method descriptor such as
                // (Ljava/lang/String;)V, parsed with this class's loader so that project types in
                // it resolve.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[2],
                        VerificationDeleteAction.class.getClassLoader());
                if (kind == 2) {
                    // A virtual handle takes the receiver as its first parameter, so its type has
                    // the owner class in front of the descriptor's parameters; that full type is
                    // what Linkage.link compares.
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    // Lengths 0 and 1 both land here, and a static handle's type is the
                    // descriptor's type unchanged.
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields, the third part is instead a decimal index into classTable. Index 4,
                // for example, yields Member.class, so a descriptor whose fourth part has length 3
                // would produce an instance getter returning Member.
                Class<?> fieldType = classTable[Integer.parseInt(parts[2])];
                if (kind == 3) {
                    // A getter's type is the owner class returning the field type; a setter's type
                    // is the owner and the field type, returning void.
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == 4) {
                    // The static forms drop the owner parameter, so a static getter takes no
                    // arguments and a static setter takes only the new value.
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == 5) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    // Every fourth part of length 6 or more falls through to here and yields a
                    // static setter.
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // ConstantCallSite fixes the target for good, so a cell's site never relinks after the
            // first successful call.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Decoded constants: indices 0 to 3 are texts used directly in perform, index 4 is the
     * descriptor separator that bootstrap splits on, and indices 5 to 54 each feed exactly one
     * siteDescriptors slot.
     */
    private static String[] strings;
    /**
     * Fifty descriptors, each giving an owner class, a member name, a method descriptor or
     * classTable index, and a kind marker whose length bootstrap reads.
     */
    private static String[] siteDescriptors;
    /**
     * Raw array of the five types that bootstrap may use as a field type, indexed by the
     * descriptor's third part.
     */
    private static Class[] classTable;

    static {
        // initStrings must run first, because initSiteTable copies out of strings and would throw
        // NullPointerException on a null array. The three fields are declared above this block
        // without initializers, so nothing resets them after it runs.
        initStrings();
        initSiteTable();
    }

    /**
     * Fills all 55 slots using three decoders. The two cipher-based decoders return null on
     * failure instead of throwing, so a bad entry shows up later as a null message text or
     * descriptor.
     */
    private static void initStrings() {
        strings = new String[55];
        strings[0] = decodeXor("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decodeXor("", "");
        strings[3] = decodeDes("", "");
        strings[4] = decodeXor("", "");
        strings[5] = decodeCipher("", "");
        strings[6] = decodeDes("", "");
        strings[7] = decodeCipher("", "");
        strings[8] = decodeCipher("", "");
        strings[9] = decodeDes("", "");
        strings[10] = decodeCipher("", "");
        strings[11] = decodeDes("", "");
        strings[12] = decodeCipher("", "");
        strings[13] = decodeXor("", "");
        strings[14] = decodeCipher("", "");
        strings[15] = decodeDes("", "");
        strings[16] = decodeCipher("", "");
        strings[17] = decodeCipher("", "");
        strings[18] = decodeDes("", "");
        strings[19] = decodeXor("", "");
        strings[20] = decodeCipher("", "");
        strings[21] = decodeCipher("", "");
        strings[22] = decodeXor("", "");
        strings[23] = decodeXor("", "");
        strings[24] = decodeXor("", "");
        strings[25] = decodeCipher("", "");
        strings[26] = decodeXor("", "");
        strings[27] = decodeXor("", "");
        strings[28] = decodeDes("", "");
        strings[29] = decodeXor("", "");
        strings[30] = decodeDes("", "");
        strings[31] = decodeCipher("", "");
        strings[32] = decodeCipher("", "");
        strings[33] = decodeCipher("", "");
        strings[34] = decodeXor("", "");
        strings[35] = decodeXor("", "");
        strings[36] = decodeDes("", "");
        strings[37] = decodeDes("", "");
        strings[38] = decodeDes("", "");
        strings[39] = decodeCipher("", "");
        strings[40] = decodeXor("", "");
        strings[41] = decodeDes("", "");
        strings[42] = decodeCipher("", "");
        strings[43] = decodeXor("", "");
        strings[44] = decodeDes("", "");
        strings[45] = decodeDes("", "");
        strings[46] = decodeXor("", "");
        strings[47] = decodeXor("", "");
        strings[48] = decodeCipher("", "");
        strings[49] = decodeDes("", "");
        strings[50] = decodeDes("", "");
        strings[51] = decodeCipher("", "");
        strings[52] = decodeCipher("", "");
        strings[53] = decodeXor("", "");
        strings[54] = decodeCipher("", "");
    }

    /**
     * Derives the key by hashing the UTF-8 key text with MessageDigest and using the whole digest
     * as the key bytes. It then Base64-decodes the input, decrypts it in a single doFinal call and
     * reads the plaintext bytes as UTF-8. Every exception, including a wrong key length or bad
     * padding, is printed and yields null.
     */
    private static String decodeCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // The input's UTF-8 bytes are handed to the Base64 decoder, which matches the encoded
            // form because the Base64 alphabet is plain ASCII.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same path as decodeCipher but for DES. Arrays.copyOf cuts the digest to exactly
     * 8 bytes, the key length DES expects; a 32-byte digest, for example, keeps only bytes 0 to 7.
     */
    private static String decodeDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            // Naming only the algorithm leaves mode and padding to the provider's defaults for
            // DES, so the encrypted data must have been produced with those same defaults to
            // decrypt.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each char with the key char at the
     * same position modulo the key length. Unlike the other two decoders it catches nothing, so
     * malformed Base64 throws IllegalArgumentException, which during static initialization becomes
     * ExceptionInInitializerError.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key cycles over the text. With a three-char key, chars 0, 3 and 6 use key char
            // 0, and chars 1 and 4 use key char 1. The modulo needs a non-empty key whenever the
            // decoded text has at least one char.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(sb);
    }

    // Call-site descriptors and the field types the bootstrap can refer to.
    private static void initSiteTable() {
        // Indices 0 to 49 are the siteIndex values that bootstrap parses. Their sources are a
        // fixed permutation of strings slots 5 to 54, and that pairing must be kept whenever
        // either table changes.
        siteDescriptors = new String[50];
        siteDescriptors[0] = strings[37];
        siteDescriptors[1] = strings[10];
        siteDescriptors[2] = strings[50];
        siteDescriptors[3] = strings[46];
        siteDescriptors[4] = strings[26];
        siteDescriptors[5] = strings[23];
        siteDescriptors[6] = strings[29];
        siteDescriptors[7] = strings[44];
        siteDescriptors[8] = strings[20];
        siteDescriptors[9] = strings[53];
        siteDescriptors[10] = strings[15];
        siteDescriptors[11] = strings[47];
        siteDescriptors[12] = strings[54];
        siteDescriptors[13] = strings[13];
        siteDescriptors[14] = strings[49];
        siteDescriptors[15] = strings[39];
        siteDescriptors[16] = strings[51];
        siteDescriptors[17] = strings[30];
        siteDescriptors[18] = strings[36];
        siteDescriptors[19] = strings[22];
        siteDescriptors[20] = strings[21];
        siteDescriptors[21] = strings[18];
        siteDescriptors[22] = strings[5];
        siteDescriptors[23] = strings[45];
        siteDescriptors[24] = strings[7];
        siteDescriptors[25] = strings[35];
        siteDescriptors[26] = strings[38];
        siteDescriptors[27] = strings[34];
        siteDescriptors[28] = strings[19];
        siteDescriptors[29] = strings[48];
        siteDescriptors[30] = strings[25];
        siteDescriptors[31] = strings[14];
        siteDescriptors[32] = strings[17];
        siteDescriptors[33] = strings[28];
        siteDescriptors[34] = strings[9];
        siteDescriptors[35] = strings[27];
        siteDescriptors[36] = strings[8];
        siteDescriptors[37] = strings[41];
        siteDescriptors[38] = strings[11];
        siteDescriptors[39] = strings[6];
        siteDescriptors[40] = strings[24];
        siteDescriptors[41] = strings[33];
        siteDescriptors[42] = strings[43];
        siteDescriptors[43] = strings[32];
        siteDescriptors[44] = strings[12];
        siteDescriptors[45] = strings[31];
        siteDescriptors[46] = strings[40];
        siteDescriptors[47] = strings[42];
        siteDescriptors[48] = strings[16];
        siteDescriptors[49] = strings[52];
        // What matters is the slot index, not the order of assignment, because field descriptors
        // refer to these indices: 0 is UUID, 1 User, 2 APIPlayer, 3 VerificationType and 4 Member.
        classTable = new Class[5];
        classTable[4] = Member.class;
        classTable[1] = User.class;
        classTable[3] = VerificationType.class;
        classTable[0] = UUID.class;
        classTable[2] = APIPlayer.class;
    }

    /**
     * Cell 0 runs the (VerificationDeleteAction, APIPlayer) void site. Its body is the template
     * that every helper below repeats with its own cell number and its own expected type.
     */
    private static void resetApiPlayer(VerificationDeleteAction action, APIPlayer player) {
        // Fast path: a cell that already holds a Linkage skips linking, whether it holds a call
        // site or a stored failure.
        Linkage linked = Linkage.cells.get(0);
        // Several threads may reach this point together and each one links, but keep stores only
        // the first result and returns that same result to all of them.
        if (linked == null) {
            try {
                // The lookup carries this class's full access, so the bootstrap can reach private
                // members. The expected type from linkType1 must equal the site target's type
                // exactly, or the link fails.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                // A LinkageError, including the BootstrapMethodError that link wraps other
                // failures in, is stored, so every later call rethrows the same error without
                // trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        // get rethrows a stored error. Otherwise the target is called with invokeExact, which
        // requires the call's static types to match the site type exactly, here
        // (VerificationDeleteAction, APIPlayer) returning void.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, player);
        } catch (Throwable thrown) {
            // pass rethrows the Throwable as it is, checked or not, so nothing here wraps or
            // swallows what the target throws.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle of this class's static method with linkType0's shape. Every other
     * helper calls this when it first links its own cell, and a failure stored here also lands in
     * that helper's cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Reflective failures are converted by failure into the matching LinkageError, so
                // the cell only ever stores one kind of error and callers only need to catch
                // LinkageError.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(VerificationDeleteAction.class, "", linkType0()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get throws a stored error before the cast is reached; otherwise the stored value is the
        // MethodHandle that findStatic returned.
        return (MethodHandle) linked.get();
    }

    /**
     * Parameter list and return type of a bootstrap method, the same as bootstrap's own declared
     * signature.
     */
    private static MethodType linkType0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type shared by cells 0, 3, 41 and 45: an action and a player, with no result.
     */
    private static MethodType linkType1() {
        Class<?>[] parameters = {VerificationDeleteAction.class, APIPlayer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2, typed (VerificationDeleteAction) returning User; perform's first test compares its
     * result with null.
     */
    private static User getUser(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 2 and 38, the two User reads.
     */
    private static MethodType linkType2() {
        Class<?>[] parameters = {VerificationDeleteAction.class};
        return MethodType.methodType(User.class, parameters);
    }

    /**
     * Cell 3, with the same type as cell 0; on the no-user branch it receives the player found by
     * UUID.
     */
    private static void assignApiPlayer(VerificationDeleteAction action, APIPlayer player) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4 takes the core and a UUID and returns an APIPlayer; the first branch passes the UUID
     * read through cell 6.
     */
    private static APIPlayer findApiPlayer(CloudBasedCore core, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 4, 42 and 46, the three player lookups, one per branch.
     */
    private static MethodType linkType3() {
        Class<?>[] parameters = {CloudBasedCore.class, UUID.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 5, no arguments, returns the CloudBasedCore. Each later core read has its own cell (35,
     * 43, 47, 53 and 71) despite having the same type.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No parameters, returning CloudBasedCore.
     */
    private static MethodType linkType4() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 6, typed (VerificationDeleteAction) returning UUID.
     */
    private static UUID getUniqueId(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the four UUID reads, in cells 6, 31, 44 and 48.
     */
    private static MethodType linkType5() {
        Class<?>[] parameters = {VerificationDeleteAction.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Cell 7 takes a VerificationObject and returns a primitive boolean; the (boolean) cast on
     * invokeExact is what makes the call type match the site.
     */
    private static boolean isVerificationValid(VerificationObject object) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * VerificationObject to boolean; only cell 7 uses this type.
     */
    private static MethodType linkType6() {
        Class<?>[] parameters = {VerificationObject.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 8 takes a player and a type and returns a VerificationObject; its result is only
     * checked, not kept.
     */
    private static VerificationObject findVerificationObject(APIPlayer player, VerificationType type) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 8, 19, 96 and 100: both lookups of the object, its creation, and the lookup
     * before removal.
     */
    private static MethodType linkType7() {
        Class<?>[] parameters = {APIPlayer.class, VerificationType.class};
        return MethodType.methodType(VerificationObject.class, parameters);
    }

    /**
     * Cell 9, typed (VerificationDeleteAction) returning APIPlayer; each player read in perform
     * goes through its own cell of this type.
     */
    private static APIPlayer getApiPlayer(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by every APIPlayer read: cells 9, 12, 17, 20, 97, 101, 104 and 109.
     */
    private static MethodType linkType8() {
        Class<?>[] parameters = {VerificationDeleteAction.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 10, no arguments, returns the VerificationType used for the validity check.
     */
    private static VerificationType getVerificationType() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 10, 21, 98 and 102, the four type reads in perform.
     */
    private static MethodType linkType9() {
        Class<?>[] parameters = {};
        return MethodType.methodType(VerificationType.class, parameters);
    }

    /**
     * Cell 11 takes a player and a text and returns nothing; it is used only for the early-exit
     * message.
     */
    private static void sendApiPlayerMessage(APIPlayer player, String message) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with cell 103, the closing message.
     */
    private static MethodType linkType10() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 12 supplies the player who receives the early-exit message.
     */
    private static APIPlayer getApiPlayerForMessage(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, StringBuilder to String, the last step of the early message.
     */
    private static String builderToString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with cell 105.
     */
    private static MethodType linkType11() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 14 appends a String and returns the builder so perform can nest the calls; here it adds
     * the strings[0] suffix.
     */
    private static StringBuilder appendSegment(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the four append cells, 14, 15, 106 and 107.
     */
    private static MethodType linkType12() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 15 runs first on the empty builder and adds the player's name.
     */
    private static StringBuilder appendSegmentB(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16, APIPlayer to String, supplies the name at the start of the early message.
     */
    private static String getPlayerName(APIPlayer player) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with cell 108, the name in the closing message.
     */
    private static MethodType linkType13() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 17 supplies the player whose name starts the early message; it is read separately from
     * cell 12 although both take the same action.
     */
    private static APIPlayer getApiPlayerForSender(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18 reads a String from a VerificationObject under a key; perform passes strings[1] and
     * uses the result as the Discord user id.
     */
    private static String getVerificationString(VerificationObject object, String key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(object, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 18 uses this (VerificationObject, String) to String type.
     */
    private static MethodType linkType14() {
        Class<?>[] parameters = {VerificationObject.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 19 fetches the object again, after the check has passed, so the id can be read from it.
     */
    private static VerificationObject findVerificationObjectOf(APIPlayer player, VerificationType type) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20 supplies the player for that second fetch.
     */
    private static APIPlayer getApiPlayerForCheck(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21 supplies the type for the second fetch, linked separately from cell 10.
     */
    private static VerificationType getVerificationTypeDefault() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22, (action, User) with no result, stores the user found by id.
     */
    private static void setUser(VerificationDeleteAction action, User user) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with cell 111, the constructor's user step.
     */
    private static MethodType linkType15() {
        Class<?>[] parameters = {VerificationDeleteAction.class, User.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 23 takes JDA and an id string and returns a User; the id is the one read from the
     * verification object.
     */
    private static User findUserById(JDA jda, String id) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(jda, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 23 has this type.
     */
    private static MethodType linkType16() {
        Class<?>[] parameters = {JDA.class, String.class};
        return MethodType.methodType(User.class, parameters);
    }

    /**
     * Cell 24, DiscordModule to JDA.
     */
    private static JDA getJda(DiscordModule module) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (JDA) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 24 has this type.
     */
    private static MethodType linkType17() {
        Class<?>[] parameters = {DiscordModule.class};
        return MethodType.methodType(JDA.class, parameters);
    }

    /**
     * Cell 25, no arguments, returns the DiscordModule; five other cells (30, 62, 65, 75 and 83)
     * share its type, and each links on its own first call.
     */
    private static DiscordModule getDiscordModule() {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No parameters, returning DiscordModule.
     */
    private static MethodType linkType18() {
        Class<?>[] parameters = {};
        return MethodType.methodType(DiscordModule.class, parameters);
    }

    /**
     * Cell 26, (action, Member) with no result; only the id path calls it.
     */
    private static void setMember(VerificationDeleteAction action, Member member) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, member);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 26 has this type.
     */
    private static MethodType linkType19() {
        Class<?>[] parameters = {VerificationDeleteAction.class, Member.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 27 takes a raw RestAction and returns Object. The (Object) cast on invokeExact keeps
     * the call type equal to linkType20, and perform casts the result to Member.
     */
    private static Object completeRestAction(RestAction restAction) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(restAction);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses erased types, because the RestAction's result type is not fixed at this point.
     */
    private static MethodType linkType20() {
        Class<?>[] parameters = {RestAction.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 28 builds a RestAction from a Guild and the id string; its exceptions reach perform
     * unchanged through pass.
     */
    private static RestAction getGuildRequest(Guild guild, String id) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (RestAction) ((CallSite) linked.get()).getTarget().invokeExact(guild, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 28 has this type.
     */
    private static MethodType linkType21() {
        Class<?>[] parameters = {Guild.class, String.class};
        return MethodType.methodType(RestAction.class, parameters);
    }

    /**
     * Cell 29, DiscordModule to Guild, supplies the guild in which the member request is made.
     */
    private static Guild getGuildForLookup(DiscordModule module) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 29, 64, 74 and 82, every guild read from the module.
     */
    private static MethodType linkType22() {
        Class<?>[] parameters = {DiscordModule.class};
        return MethodType.methodType(Guild.class, parameters);
    }

    /**
     * Cell 30 supplies the module for that guild read.
     */
    private static DiscordModule getDiscordModuleForGuild() {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31 is the UUID test that picks the name path when it yields null.
     */
    private static UUID getUniqueIdForLookup(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32 takes a PlayerAdapter and a Finder and returns a DatabasePlayer.
     */
    private static DatabasePlayer findDatabasePlayer(PlayerAdapter adapter, Finder finder) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType23()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(adapter, finder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 32 has this type.
     */
    private static MethodType linkType23() {
        Class<?>[] parameters = {PlayerAdapter.class, Finder.class};
        return MethodType.methodType(DatabasePlayer.class, parameters);
    }

    /**
     * Cell 33, AdapterHandler to PlayerAdapter.
     */
    private static PlayerAdapter getPlayerAdapter(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (PlayerAdapter) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 33 has this type.
     */
    private static MethodType linkType24() {
        Class<?>[] parameters = {AdapterHandler.class};
        return MethodType.methodType(PlayerAdapter.class, parameters);
    }

    /**
     * Cell 34, core to AdapterHandler; cells 52 and 70 share the type for the rank lookups.
     */
    private static AdapterHandler getAdapterHandler(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 34, 52 and 70.
     */
    private static MethodType linkType25() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(AdapterHandler.class, parameters);
    }

    /**
     * Cell 35 supplies the core for the player-database lookup.
     */
    private static CloudBasedCore getCoreForAdapter() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36 turns two Strings into a Finder, taking the field name first and the value second,
     * as perform passes them.
     */
    private static Finder createFinder(String field, String value) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType26()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Finder) ((CallSite) linked.get()).getTarget().invokeExact(field, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 36 has this type.
     */
    private static MethodType linkType26() {
        Class<?>[] parameters = {String.class, String.class};
        return MethodType.methodType(Finder.class, parameters);
    }

    /**
     * Cell 37, User to String, supplies the value matched in the database.
     */
    private static String getUserName(User user) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 37 has this type.
     */
    private static MethodType linkType27() {
        Class<?>[] parameters = {User.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 38 is a second User read, linked separately from cell 2.
     */
    private static User getUserForName(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (User) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39, (action, UUID) with no result, stores the UUID taken from the database record.
     */
    private static void setUniqueIdOf(VerificationDeleteAction action, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with cell 110, the constructor's UUID step.
     */
    private static MethodType linkType28() {
        Class<?>[] parameters = {VerificationDeleteAction.class, UUID.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 40, DatabasePlayer to UUID.
     */
    private static UUID getUniqueIdOf(DatabasePlayer databasePlayer) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(databasePlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 40 has this type.
     */
    private static MethodType linkType29() {
        Class<?>[] parameters = {DatabasePlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Cell 41 hands over the player found on the name path.
     */
    private static void assignApiPlayerB(VerificationDeleteAction action, APIPlayer player) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42 is the player lookup for the name path, using the UUID just stored.
     */
    private static APIPlayer findApiPlayerB(CloudBasedCore core, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43 supplies the core for that lookup.
     */
    private static CloudBasedCore getCoreB() {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44 reads back the UUID set through cell 39.
     */
    private static UUID getUniqueIdC(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45 hands over the player when both the user and the UUID were given.
     */
    private static void updateApiPlayer(VerificationDeleteAction action, APIPlayer player) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46 is the player lookup for that path.
     */
    private static APIPlayer findApiPlayerC(CloudBasedCore core, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47 supplies the core for it.
     */
    private static CloudBasedCore getCoreC() {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48 reads the UUID given to the constructor, for that lookup.
     */
    private static UUID getUniqueIdD(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49, action to Member; a null result skips every role change.
     */
    private static Member getMemberOf(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (Member) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by every Member read: cells 49, 56, 79, 84, 88, 89, 93 and 94.
     */
    private static MethodType linkType30() {
        Class<?>[] parameters = {VerificationDeleteAction.class};
        return MethodType.methodType(Member.class, parameters);
    }

    /**
     * Cell 50, RankAdapter to a single Rank with no player argument; this rank's role is queued
     * after the loop and skipped inside it.
     */
    private static Rank getRank(RankAdapter adapter) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (Rank) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 50 has this type.
     */
    private static MethodType linkType31() {
        Class<?>[] parameters = {RankAdapter.class};
        return MethodType.methodType(Rank.class, parameters);
    }

    /**
     * Cell 51, AdapterHandler to RankAdapter; cell 69 shares the type for the cache walk.
     */
    private static RankAdapter getRankAdapter(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (RankAdapter) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 51 and 69.
     */
    private static MethodType linkType32() {
        Class<?>[] parameters = {AdapterHandler.class};
        return MethodType.methodType(RankAdapter.class, parameters);
    }

    /**
     * Cell 52 supplies the handler for the rank lookup.
     */
    private static AdapterHandler getAdapterHandlerB(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53 supplies the core for that handler.
     */
    private static CloudBasedCore getCoreD() {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54 takes a Guild and an id string and returns a Role, here looked up in the member's
     * guild.
     */
    private static Role findRoleB(Guild guild, String roleId) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (Role) ((CallSite) linked.get()).getTarget().invokeExact(guild, roleId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the three role lookups, cells 54, 63 and 73.
     */
    private static MethodType linkType33() {
        Class<?>[] parameters = {Guild.class, String.class};
        return MethodType.methodType(Role.class, parameters);
    }

    /**
     * Cell 55, Member to Guild, reads the member's own guild.
     */
    private static Guild getGuildB(Member member) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType34()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linked.get()).getTarget().invokeExact(member);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 55, 87 and 92, the guild reads from the member.
     */
    private static MethodType linkType34() {
        Class<?>[] parameters = {Member.class};
        return MethodType.methodType(Guild.class, parameters);
    }

    /**
     * Cell 56 supplies the member whose guild holds the rank's role.
     */
    private static Member getMemberC(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (Member) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57, Rank to String; perform passes the result as a role id to the Guild lookup.
     */
    private static String getRoleName(Rank rank) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType35()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(rank);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with cell 72, the same read inside the loop.
     */
    private static MethodType linkType35() {
        Class<?>[] parameters = {Rank.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 58, VerificationSettings to the role id string.
     */
    private static String getRoleId(VerificationSettings settings) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType36()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(settings);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 58 has this type.
     */
    private static MethodType linkType36() {
        Class<?>[] parameters = {VerificationSettings.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 59, VerificationModule to its VerificationSettings.
     */
    private static VerificationSettings getSettings(VerificationModule module) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType37()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (VerificationSettings) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 59 has this type.
     */
    private static MethodType linkType37() {
        Class<?>[] parameters = {VerificationModule.class};
        return MethodType.methodType(VerificationSettings.class, parameters);
    }

    /**
     * Cell 60 takes a handler and a raw Class and returns Object; perform passes
     * VerificationModule.class and casts the result.
     */
    private static Object getModuleObject(DiscordModuleHandler handler, Class moduleClass) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType38()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(handler, moduleClass);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The return type is Object, so the caller's cast decides the module type.
     */
    private static MethodType linkType38() {
        Class<?>[] parameters = {DiscordModuleHandler.class, Class.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 61, DiscordModule to its DiscordModuleHandler.
     */
    private static DiscordModuleHandler getModuleHandler(DiscordModule module) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType39()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (DiscordModuleHandler) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 61 has this type.
     */
    private static MethodType linkType39() {
        Class<?>[] parameters = {DiscordModule.class};
        return MethodType.methodType(DiscordModuleHandler.class, parameters);
    }

    /**
     * Cell 62 supplies the module for the handler lookup.
     */
    private static DiscordModule getDiscordModuleC() {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63 looks up the configured verified role in the module's guild.
     */
    private static Role findRoleC(Guild guild, String roleId) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (Role) ((CallSite) linked.get()).getTarget().invokeExact(guild, roleId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64 supplies the module's guild for that role.
     */
    private static Guild getGuildC(DiscordModule module) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65 supplies the module for that guild.
     */
    private static DiscordModule getDiscordModuleD() {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66 takes a HashMap and a raw BiConsumer and returns nothing; perform's lambda receives
     * each key and value, and any exception it throws reaches perform through pass.
     */
    private static void forEachEntry(HashMap map, BiConsumer consumer) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType40()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(map, consumer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 66 has this type.
     */
    private static MethodType linkType40() {
        Class<?>[] parameters = {HashMap.class, BiConsumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 67, AdapterCache to a raw HashMap whose values perform treats as Rank.
     */
    private static HashMap getRankMap(AdapterCache cache) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType41()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(cache);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 67 has this type.
     */
    private static MethodType linkType41() {
        Class<?>[] parameters = {AdapterCache.class};
        return MethodType.methodType(HashMap.class, parameters);
    }

    /**
     * Cell 68, RankAdapter to its AdapterCache.
     */
    private static AdapterCache getAdapterCache(RankAdapter adapter) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType42()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 68 has this type.
     */
    private static MethodType linkType42() {
        Class<?>[] parameters = {RankAdapter.class};
        return MethodType.methodType(AdapterCache.class, parameters);
    }

    /**
     * Cell 69 supplies the rank adapter for the cache walk.
     */
    private static RankAdapter getRankAdapterB(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType32()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (RankAdapter) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 70 supplies the handler for that adapter.
     */
    private static AdapterHandler getAdapterHandlerC(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 71 supplies the core for that handler.
     */
    private static CloudBasedCore getCoreE() {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 72 reads the role id string of each rank in the loop.
     */
    private static String getRoleNameB(Rank rank) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType35()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(rank);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 73 looks up each rank's role in the module's guild; a null result ends that entry
     * early.
     */
    private static Role findRoleD(Guild guild, String roleId) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType33()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (Role) ((CallSite) linked.get()).getTarget().invokeExact(guild, roleId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74 supplies the guild for those lookups.
     */
    private static Guild getGuildD(DiscordModule module) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 75 supplies the module for that guild; the lambda runs it once per entry, but the cell
     * links only once.
     */
    private static DiscordModule getDiscordModuleE() {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 76 takes two Objects and returns a boolean. The rank and the loop value both pass as
     * Object, which keeps the call type equal to linkType43.
     */
    private static boolean isSame(Object left, Object right) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType43()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 76 has this type.
     */
    private static MethodType linkType43() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 77 takes a raw List and an Object and returns a boolean.
     */
    private static boolean containsRole(List list, Object element) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType44()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 77 has this type.
     */
    private static MethodType linkType44() {
        Class<?>[] parameters = {List.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 78, Member to a raw List that perform searches for the role, once per loop entry that
     * gets this far.
     */
    private static List getRoles(Member member) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType45()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(member);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 78 has this type.
     */
    private static MethodType linkType45() {
        Class<?>[] parameters = {Member.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 79 supplies the member whose list is searched.
     */
    private static Member getMemberD(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (Member) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 80 takes an AuditableRestAction and returns nothing; the loop's actions go here.
     */
    private static void queueRoleAction(AuditableRestAction restAction) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType46()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(restAction);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the three queue cells, 80, 85 and 90.
     */
    private static MethodType linkType46() {
        Class<?>[] parameters = {AuditableRestAction.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 81 turns a Guild, a Member and a Role into an AuditableRestAction, once for each role
     * the loop keeps.
     */
    private static AuditableRestAction createRoleAction(Guild guild, Member member, Role role) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType47()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(guild, member, role);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 81, 86 and 91.
     */
    private static MethodType linkType47() {
        Class<?>[] parameters = {Guild.class, Member.class, Role.class};
        return MethodType.methodType(AuditableRestAction.class, parameters);
    }

    /**
     * Cell 82 supplies the module's guild for the loop's actions.
     */
    private static Guild getGuildE(DiscordModule module) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 83 supplies the module for that guild.
     */
    private static DiscordModule getDiscordModuleF() {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (DiscordModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 84 supplies the member for the loop's actions.
     */
    private static Member getMemberE(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (Member) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 85 queues the rank role's action.
     */
    private static void queueRoleActionB(AuditableRestAction restAction) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType46()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(restAction);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 86 builds that action from the member's guild.
     */
    private static AuditableRestAction createRoleActionB(Guild guild, Member member, Role role) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType47()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(guild, member, role);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 87 reads that guild.
     */
    private static Guild getGuildF(Member member) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType34()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linked.get()).getTarget().invokeExact(member);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 88 supplies the member for the guild read.
     */
    private static Member getMemberF(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        }
        try {
            return (Member) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 89 supplies the member that the action targets.
     */
    private static Member getMemberG(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        }
        try {
            return (Member) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 90 queues the verified role's action, the last role step.
     */
    private static void queueRoleActionC(AuditableRestAction restAction) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType46()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(restAction);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 91 builds that action, again from the member's guild.
     */
    private static AuditableRestAction createRoleActionC(Guild guild, Member member, Role role) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType47()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        }
        try {
            return (AuditableRestAction) ((CallSite) linked.get()).getTarget().invokeExact(guild, member, role);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 92 reads that guild.
     */
    private static Guild getGuildG(Member member) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType34()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        }
        try {
            return (Guild) ((CallSite) linked.get()).getTarget().invokeExact(member);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 93 supplies the member for the guild read.
     */
    private static Member getMemberH(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
            }
        }
        try {
            return (Member) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 94 supplies the member that the action targets.
     */
    private static Member getMemberI(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.keep(94, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(94, null, error);
            }
        }
        try {
            return (Member) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 95 takes a VerificationObject and returns nothing; it receives the object made by cell
     * 96.
     */
    private static void sendVerificationObject(VerificationObject object) {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.keep(95, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType48()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(95, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with cell 99, the removal.
     */
    private static MethodType linkType48() {
        Class<?>[] parameters = {VerificationObject.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 96 turns a player and a type into a new VerificationObject, with the same type as the
     * lookups.
     */
    private static VerificationObject createVerificationObject(APIPlayer player, VerificationType type) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.keep(96, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(96, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 97 supplies the player for the created object.
     */
    private static APIPlayer getApiPlayerD(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.keep(97, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(97, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 98 supplies the type for the created object.
     */
    private static VerificationType getVerificationTypeC() {
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.keep(98, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(98, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 99 takes the object found by cell 100.
     */
    private static void removeVerificationObject(VerificationObject object) {
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage.keep(99, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType48()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(99, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 100 is the lookup run after the send step.
     */
    private static VerificationObject findVerificationObjectB(APIPlayer player, VerificationType type) {
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.keep(100, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(100, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 101 supplies the player for that lookup.
     */
    private static APIPlayer getApiPlayerE(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.keep(101, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(101, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 102 supplies the type for that lookup.
     */
    private static VerificationType getVerificationTypeD() {
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.keep(102, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(102, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 103 sends the closing message.
     */
    private static void sendApiPlayerMessageB(APIPlayer player, String message) {
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.keep(103, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(103, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 104 supplies the recipient of the closing message.
     */
    private static APIPlayer getApiPlayerF(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.keep(104, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(104, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 105 turns the closing builder into its final text.
     */
    private static String builderToStringB(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.keep(105, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(105, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 106 adds the strings[3] suffix.
     */
    private static StringBuilder appendSegmentC(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage.keep(106, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(106, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 107 runs first on the empty builder and adds the name.
     */
    private static StringBuilder appendSegmentD(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage.keep(107, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(107, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 108 reads the name for the closing message.
     */
    private static String getPlayerNameB(APIPlayer player) {
        Linkage linked = Linkage.cells.get(108);
        if (linked == null) {
            try {
                linked = Linkage.keep(108, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(108, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 109 supplies the player whose name is read.
     */
    private static APIPlayer getApiPlayerG(VerificationDeleteAction action) {
        Linkage linked = Linkage.cells.get(109);
        if (linked == null) {
            try {
                linked = Linkage.keep(109, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(109, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 110 is the constructor's UUID step.
     */
    private static void setUniqueIdB(VerificationDeleteAction action, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(110);
        if (linked == null) {
            try {
                linked = Linkage.keep(110, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(110, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 111 is the constructor's user step and has the highest cell index, matching the last of
     * the 112 slots in Linkage.cells.
     */
    private static void setUserB(VerificationDeleteAction action, User user) {
        Linkage linked = Linkage.cells.get(111);
        if (linked == null) {
            try {
                linked = Linkage.keep(111, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", linkType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(111, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, user);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // One lazily linked cell per call site; a failed link is kept and rethrown on every use.
    private static final class Linkage {
        /**
         * 112 slots, one for each cell index from 0 to 111, and each helper owns exactly one; a
         * null slot means not yet linked. AtomicReferenceArray gives keep the compareAndSet it
         * relies on across threads.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(112);
        /**
         * The linked object: a CallSite for the helpers, or the bootstrap MethodHandle for cell 1;
         * it is null when error is set.
         */
        final Object value;
        /**
         * A non-null value marks a failed link, which get rethrows.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins: compareAndSet only fills an empty slot, and the read that follows
         * returns whatever is there, so a thread that lost the race gets the winner's Linkage and
         * drops its own. A stored failure is never replaced by a later success.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the same LinkageError instance on every call, so the stack trace always points at
         * the first link attempt.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and checks the result, where arguments[2]
         * is the expected MethodType. For example, a site typed (User)String returned where
         * (VerificationObject)boolean was expected throws WrongMethodTypeException, which the
         * catch below wraps.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return made;
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                // Errors pass through unwrapped. Every other Throwable, including the checks' own
                // exceptions and the ClassCastException raised for a null result, becomes a
                // BootstrapMethodError, which is a LinkageError the helpers store.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. An existing LinkageError cause is
         * returned as it is; otherwise IncompatibleClassChangeError is the default, replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError for the matching exception
         * type. Those three exception types are unrelated, so at most one replacement applies.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                // initCause runs once on a freshly made error. A NoSuchMethodException with no
                // cause, for example, becomes the cause of the new NoSuchMethodError; otherwise
                // its own cause is kept.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Rethrows any Throwable without wrapping it. The cast to T is erased, so checked
         * exceptions escape methods that do not declare them. The RuntimeException return type
         * never yields a value; it lets callers write throw pass(...) so the compiler sees every
         * path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
