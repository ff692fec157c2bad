/*
 * Serves two GET endpoints under core/permissions/: one reports the primary permission group of a
 * player given by id, the other reports a named group with its priority and the enabled
 * permissions of that group plus those of each group ranked below it. Nearly every call to another
 * class goes through a private static wrapper that links its target on first use, by running this
 * class's bootstrap method against a member spec, and stores the resulting call site, or the
 * linkage error, in its own slot of CallSiteLinkage.cells. The static initializer must fill
 * intTable first, then stringTable, then bootstrapSpecs, because each later table is indexed by or
 * copied from the earlier ones. The bootstrap in turn reads bootstrapSpecs, stringTable and
 * classTable. Responses are BSON Documents, built either by helpers that receive the controller or
 * by appending fields to a fresh Document.
 */
package net.galrevik.modules.rest.controller.permission;

import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;
import eu.thesimplecloud.module.permission.PermissionPool;
import eu.thesimplecloud.module.permission.group.IPermissionGroup;
import eu.thesimplecloud.module.permission.group.manager.IPermissionGroupManager;
import eu.thesimplecloud.module.permission.permission.Permission;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;
import eu.thesimplecloud.module.permission.player.manager.IPermissionPlayerManager;
import eu.thesimplecloud.module.rest.annotation.RequestMapping;
import eu.thesimplecloud.module.rest.annotation.RequestParam;
import eu.thesimplecloud.module.rest.annotation.RequestType;
import eu.thesimplecloud.module.rest.annotation.RestController;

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
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.rest.controller.RestRequestController;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.PlayerAdapter;

import org.bson.Document;

/**
 * Both handlers report their error cases by returning a document rather than throwing. Exceptions
 * still escape when a linked call itself throws, apart from the id parse, which is caught.
 */
@RestController(
        path = "core/permissions/"
)
public class PermissionController extends RestRequestController {

    /**
     * Answers with one of four documents: invalid id, unknown player, missing permission player,
     * or the player's primary group name. The raw parameter is kept as uuidname so the
     * unknown-player message can echo exactly what the caller sent, not the parsed form.
     */
    @RequestMapping(requestType = RequestType.GET, additionalPath = "getPlayerGroup", permission = "system.web.permissions.playergroup")
    public Document getGroupOfPlayer(@RequestParam(parameterName = "uniqueId") String uuidname) {

        // Declared before the try so the parsed value is still in scope after it; the catch
        // returns, so the later code only ever sees an assigned id.
        UUID uniqueId;
        try{
            // Any Exception from the linked parse, not only a format error, lands in the catch
            // below. LinkageErrors extend Error rather than Exception, so a failure to link this
            // call escapes the handler instead of becoming an invalid-id reply.
            uniqueId = toUuid(uuidname);
        } catch (Exception exception) {
            // The error response is started by a helper that receives this controller and then
            // gets one field whose key and value both come from stringTable. The request ends here
            // and no store is queried.
            return appendInvalidUuidField(newInvalidUuidResponse(this), stringTable[intTable[0]], stringTable[intTable[1]]);
        }

        // Existence is checked in the player store first, through the core's adapter handler,
        // using a Finder built from a stringTable key and the parsed UUID. Only when that store
        // knows the player is the permission module asked at all.
        boolean isInServer = playerExists(getPlayerAdapter(getAdapterHandler(getCore())), createFinder(stringTable[intTable[2]], uniqueId));

        // The message is built in one StringBuilder: a stringTable prefix, then the caller's
        // untouched input text, then turned into a String and stored as the field value. A
        // well-formed id of an unstored player is therefore echoed back exactly as typed.
        if(!isInServer)
            return appendUnknownPlayerField(newUnknownPlayerResponse(this), stringTable[intTable[3]], unknownPlayerMessage(appendPlayerUuid(appendUnknownPlayerPrefix(new StringBuilder(), stringTable[intTable[4]]), uuidname)));

        // The permission player comes from a promise issued by the player manager of the
        // permission pool. awaitResult hands the result back as Object, so this cast assumes the
        // promise yields an IPermissionPlayer or null.
        IPermissionPlayer permissionPlayer = (IPermissionPlayer) awaitResult(getPlayerPromise(getPlayerManager(getPermissionPool()), uniqueId));

        // A null here means the player exists in the store but the permission module has no entry
        // for it; that case gets its own response, distinct from the unknown-player one.
        if(permissionPlayer != null){
            // Only the name of the primary group is passed on; the helper builds the whole reply
            // from this controller and that name.
            return newGroupResponse(this, getGroupName(getPrimaryGroup(permissionPlayer)));
        } else {
            return appendMissingPlayerField(newMissingPlayerResponse(this), stringTable[intTable[5]], stringTable[intTable[6]]);
        }
    }

    /**
     * Looks a group up by the exact name parameter. If it is found, returns name, priority and a
     * flat permission list; if not, returns an error document that echoes the requested name.
     */
    @RequestMapping(requestType = RequestType.GET, additionalPath = "getGroup", permission = "system.web.permissions.group")
    public Document getGroup(@RequestParam(parameterName = "name") String name) {

        // The pool and manager used here sit in their own linkage cells, separate from those of
        // the player endpoint, so each endpoint links its pool lookup independently of the other.
        IPermissionGroup group = findGroup(getGroupManager(getGroupPermissionPool()), name);

        // A null from the manager is the only not-found signal. The message is built as in
        // getGroupOfPlayer: a stringTable prefix followed by the name exactly as the caller sent
        // it.
        if(group == null)
            return appendUnknownGroupField(newUnknownGroupResponse(this), stringTable[intTable[7]], unknownGroupMessage(appendGroupName(appendUnknownGroupPrefix(new StringBuilder(), stringTable[intTable[8]]), name)));

        // The pipeline reads inside out: stream the group's permissions, keep those isEnabled
        // accepts, map each to its permission string, then collect. Disabled entries are dropped,
        // so a group whose permissions are all disabled yields whatever the collector gives for no
        // elements, not null.
        List<String> permissionList = (List) collectPermissions(mapPermissions(filterPermissions(streamPermissions(getPermissions(group)), permission -> isEnabled((Permission) permission)), permission -> getPermissionString((Permission) permission)), toListCollector());

        // groups with a lower priority value than the requested group
        Iterator<IPermissionGroup> iterator = iterator((List) collectLowerGroups(filterLowerGroups(streamGroups(getAllGroups(getAllGroupsManager(getAllGroupsPool()))), (groupss) -> {
           // The comparison is strict, so groups sharing the requested group's priority, the
           // requested group itself included, are left out. Example: requesting a group of
           // priority 10 while groups of priority 5, 10 and 20 exist merges only the priority-5
           // group's permissions. getOwnPriority runs once per candidate inside the lambda.
           return getOtherPriority((IPermissionGroup) groupss) < getOwnPriority(group);
        }), toGroupListCollector()));

        // Lower groups are visited in the order the iterator yields them, and their strings are
        // appended after the requested group's own. Nothing here removes duplicates, so a string
        // granted by several of these groups appears once per group.
        while (hasNext(iterator)) {
            IPermissionGroup groups = (IPermissionGroup) next(iterator);
            // addAll writes into the list produced at the start of this method, so the collector
            // used there must yield a list that accepts additions; otherwise this call fails and
            // the request with it. Inherited entries pass the same enabled filter as the group's
            // own.
            addAll(permissionList, (Collection) collectInherited(mapInherited(filterInherited(streamInherited(getInheritedPermissions(groups)), permission -> isInheritedEnabled((Permission) permission)), permission -> getInheritedPermissionString((Permission) permission)), toInheritedListCollector()));
        }

        // The reply gets three fields in this order: name, then priority boxed to Integer, then
        // the merged permission list. All three keys come from stringTable, and Document keeps
        // insertion order.
        return appendPermissionsField(appendPriorityField(appendNameField(new Document(), stringTable[intTable[9]], getResultGroupName(group)), stringTable[intTable[10]], toInteger(getResultPriority(group))), stringTable[intTable[11]], permissionList);
    }

    /**
     * Field types for the getter and setter kinds of spec, indexed by the number in a spec's third
     * part. It is created in initBootstrapSpecs with intTable[0] slots, all starting null.
     */
    private static Class[] classTable;
    /**
     * Supplies every index into the other tables and a few numeric arguments, such as the cipher
     * mode, the key length and the XOR start offset. It must be filled before anything else in
     * this class runs, since every other table and routine reads it.
     */
    private static int[] intTable;
    /**
     * Member specs for bootstrap. Each splits on the separator in stringTable[intTable[12]] into
     * an owner class name, a member name, a descriptor or classTable index, and a kind marker
     * whose length picks the kind of lookup.
     */
    private static String[] bootstrapSpecs;
    /**
     * Decoded strings: the response keys and messages used by the endpoints, the spec separator,
     * and the raw entries later copied into bootstrapSpecs.
     */
    private static String[] stringTable;

    static {
        initIntTable();
        initStringTable();
        initBootstrapSpecs();
    }

    /**
     * Fills 48 slots from constant expressions; slots 1 to 3 are the lengths of one, two and three
     * spaces. Other code reads these only as indices and parameters, so changing a value here
     * silently changes which string, spec or mode that code picks.
     */
    private static void initIntTable() {
        intTable = new int[48];
        intTable[0] = (0x9f ^ 0xaa) & ~(0xf2 ^ 0xc7);
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = "   ".length();
        intTable[4] = 68 + 7 - 71 + 144 ^ 0 + 78 - -1 + 65;
        intTable[5] = 0x66 ^ 0x63;
        intTable[6] = 0x21 ^ 0x27;
        intTable[7] = 0x9e ^ 0x99;
        intTable[8] = 66 + 42 - 57 + 77 ^ 101 + 109 - 157 + 83;
        intTable[9] = 0x95 ^ 0x9c;
        intTable[10] = 109 + 91 - 141 + 91 ^ 72 + 87 - 115 + 112;
        intTable[11] = 23 + 66 - 32 + 83 ^ 53 + 104 - 91 + 69;
        intTable[12] = 0x39 ^ 0x18 ^ (0x1c ^ 0x31);
        intTable[13] = 0x6e ^ 0x4d ^ " ".length();
        intTable[14] = 0x43 ^ 0x55;
        intTable[15] = 0x80 ^ 0x8d;
        intTable[16] = 0x12 ^ 0x36 ^ (0x8a ^ 0xba);
        intTable[17] = 0x34 ^ 0x56 ^ (0xe4 ^ 0x88);
        intTable[18] = 0xcc ^ 0xc3;
        intTable[19] = 4 ^ 0x5e ^ (0xf2 ^ 0xbf);
        intTable[20] = 0x75 ^ 0x41 ^ (0x2e ^ 0xa);
        intTable[21] = 52 + 7 - -91 + 22 ^ 42 + 124 - 6 + 29;
        intTable[22] = 0x5a ^ 0xd ^ (0xcb ^ 0x8e);
        intTable[23] = 0xb2 ^ 0xa1;
        intTable[24] = 0x34 ^ 0x21;
        intTable[25] = 0x88 ^ 0x90;
        intTable[26] = 0x91 ^ 0x88;
        intTable[27] = 9 ^ 0x13;
        intTable[28] = 2 + 30 - -93 + 13 ^ 122 + 93 - 104 + 59;
        intTable[29] = 0x42 ^ 0x7e ^ (0xae ^ 0x89);
        intTable[30] = 0xaf ^ 0xc6 ^ (0x56 ^ 0x23);
        intTable[31] = 40 + 213 - 210 + 177 ^ 135 + 48 - 106 + 116;
        intTable[32] = 64 + 145 - 58 + 12 ^ 107 + 48 - 43 + 77;
        intTable[33] = 0x30 ^ 0x27 ^ (0x32 ^ 0x3a);
        intTable[34] = 0x1e ^ 0x3f;
        intTable[35] = 0xe5 ^ 0xc6;
        intTable[36] = 0xb4 ^ 0x90;
        intTable[37] = 0xca ^ 0xa7 ^ (0x63 ^ 0x2b);
        intTable[38] = 0x1a ^ 0x52 ^ (0xe1 ^ 0x8f);
        intTable[39] = 0x92 ^ 0xb5;
        intTable[40] = 0x11 ^ 0x39;
        intTable[41] = 113 + 145 - 112 + 86 ^ 115 + 89 - 147 + 136;
        intTable[42] = 31 + 68 - -25 + 22 ^ 113 + 27 - 32 + 76;
        intTable[43] = 4 ^ 0x6b ^ (0x16 ^ 0x52);
        intTable[44] = 90 + 158 - 230 + 153 ^ 82 + 34 - 49 + 68;
        intTable[45] = 0xb0 ^ 0x9d;
        intTable[46] = 0xa5 ^ 0x8b;
        intTable[47] = 0xaa ^ 0x85;
    }

    /**
     * Copies stringTable entries into bootstrapSpecs in a fixed permutation set by intTable, so
     * each spec lands in the slot number its call site asks for. It reads stringTable and so must
     * run after initStringTable.
     */
    private static void initBootstrapSpecs() {
        bootstrapSpecs = new String[intTable[13]];
        bootstrapSpecs[intTable[14]] = stringTable[intTable[15]];
        bootstrapSpecs[intTable[16]] = stringTable[intTable[17]];
        bootstrapSpecs[intTable[3]] = stringTable[intTable[18]];
        bootstrapSpecs[intTable[19]] = stringTable[intTable[20]];
        bootstrapSpecs[intTable[6]] = stringTable[intTable[21]];
        bootstrapSpecs[intTable[7]] = stringTable[intTable[22]];
        bootstrapSpecs[intTable[15]] = stringTable[intTable[23]];
        bootstrapSpecs[intTable[23]] = stringTable[intTable[16]];
        bootstrapSpecs[intTable[0]] = stringTable[intTable[24]];
        bootstrapSpecs[intTable[25]] = stringTable[intTable[14]];
        bootstrapSpecs[intTable[11]] = stringTable[intTable[19]];
        bootstrapSpecs[intTable[10]] = stringTable[intTable[25]];
        bootstrapSpecs[intTable[22]] = stringTable[intTable[26]];
        bootstrapSpecs[intTable[9]] = stringTable[intTable[27]];
        bootstrapSpecs[intTable[28]] = stringTable[intTable[29]];
        bootstrapSpecs[intTable[18]] = stringTable[intTable[30]];
        bootstrapSpecs[intTable[4]] = stringTable[intTable[31]];
        bootstrapSpecs[intTable[24]] = stringTable[intTable[32]];
        bootstrapSpecs[intTable[20]] = stringTable[intTable[33]];
        bootstrapSpecs[intTable[32]] = stringTable[intTable[28]];
        bootstrapSpecs[intTable[8]] = stringTable[intTable[34]];
        bootstrapSpecs[intTable[17]] = stringTable[intTable[13]];
        bootstrapSpecs[intTable[12]] = stringTable[intTable[35]];
        bootstrapSpecs[intTable[21]] = stringTable[intTable[36]];
        bootstrapSpecs[intTable[1]] = stringTable[intTable[37]];
        bootstrapSpecs[intTable[27]] = stringTable[intTable[38]];
        bootstrapSpecs[intTable[33]] = stringTable[intTable[39]];
        bootstrapSpecs[intTable[31]] = stringTable[intTable[40]];
        bootstrapSpecs[intTable[30]] = stringTable[intTable[41]];
        bootstrapSpecs[intTable[2]] = stringTable[intTable[42]];
        bootstrapSpecs[intTable[26]] = stringTable[intTable[43]];
        bootstrapSpecs[intTable[29]] = stringTable[intTable[44]];
        bootstrapSpecs[intTable[34]] = stringTable[intTable[45]];
        bootstrapSpecs[intTable[5]] = stringTable[intTable[46]];
        // classTable is sized here but given no entries, so any field-kind spec resolves its field
        // type from a null slot.
        classTable = new Class[intTable[0]];
    }

    /**
     * Each slot is produced by one of three routines. decryptWithHashedKey and decryptDes put null
     * in a slot when they fail, while an exception from decodeXor propagates out of the static
     * initializer and stops the class from loading.
     */
    private static void initStringTable(){
        stringTable = new String[intTable[47]];
        stringTable[intTable[0]] = decodeXor("", "");
        stringTable[intTable[1]] = decodeXor("", "");
        stringTable[intTable[2]] = decryptDes("", "");
        stringTable[intTable[3]] = decryptDes("", "");
        stringTable[intTable[4]] = decryptWithHashedKey("", "");
        stringTable[intTable[5]] = decryptDes("", "");
        stringTable[intTable[6]] = decryptWithHashedKey("", "");
        stringTable[intTable[7]] = decryptDes("", "");
        stringTable[intTable[8]] = decodeXor("", "");
        stringTable[intTable[9]] = decryptWithHashedKey("", "");
        stringTable[intTable[10]] = decodeXor("", "");
        stringTable[intTable[11]] = decryptWithHashedKey("", "");
        stringTable[intTable[12]] = decodeXor("", "");
        stringTable[intTable[15]] = decryptWithHashedKey("", "");
        stringTable[intTable[17]] = decryptDes("", "");
        stringTable[intTable[18]] = decryptWithHashedKey("", "");
        stringTable[intTable[20]] = decodeXor("", "");
        stringTable[intTable[21]] = decryptDes("", "");
        stringTable[intTable[22]] = decodeXor("", "");
        stringTable[intTable[23]] = decodeXor("", "");
        stringTable[intTable[16]] = decryptDes("", "");
        stringTable[intTable[24]] = decodeXor("", "");
        stringTable[intTable[14]] = decodeXor("", "");
        stringTable[intTable[19]] = decryptWithHashedKey("", "");
        stringTable[intTable[25]] = decryptWithHashedKey("", "");
        stringTable[intTable[26]] = decryptWithHashedKey("", "");
        stringTable[intTable[27]] = decryptWithHashedKey("", "");
        stringTable[intTable[29]] = decryptWithHashedKey("", "");
        stringTable[intTable[30]] = decryptDes("", "");
        stringTable[intTable[31]] = decryptDes("", "");
        stringTable[intTable[32]] = decryptWithHashedKey("", "");
        stringTable[intTable[33]] = decryptWithHashedKey("", "");
        stringTable[intTable[28]] = decodeXor("", "");
        stringTable[intTable[34]] = decryptWithHashedKey("", "");
        stringTable[intTable[13]] = decryptWithHashedKey("", "");
        stringTable[intTable[35]] = decryptDes("", "");
        stringTable[intTable[36]] = decodeXor("", "");
        stringTable[intTable[37]] = decodeXor("", "");
        stringTable[intTable[38]] = decryptDes("", "");
        stringTable[intTable[39]] = decryptDes("", "");
        stringTable[intTable[40]] = decryptWithHashedKey("", "");
        stringTable[intTable[41]] = decryptDes("", "");
        stringTable[intTable[42]] = decryptWithHashedKey("", "");
        stringTable[intTable[43]] = decryptWithHashedKey("", "");
        stringTable[intTable[44]] = decryptDes("", "");
        stringTable[intTable[45]] = decodeXor("", "");
        stringTable[intTable[46]] = decryptDes("", "");
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each character with the
     * key's characters in turn, wrapping round the key by modulo. The key position starts at
     * intTable[0]. Example: with a three-character key and a start of zero, text characters 0 to 5
     * use key characters 0, 1, 2, 0, 1, 2.
     */
    private static String decodeXor(String s, String k) {
        // The decoded bytes are read as UTF-8 text before the XOR, so the XOR works on chars, not
        // on raw bytes.
        String a = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = k.toCharArray();
        int ki = intTable[0];
        for (char ch : a.toCharArray())
            sb.append((char) (ch ^ keyChars[ki++ % keyChars.length]));
        return sb.toString();
    }

    /**
     * Hashes the password with the digest named in getInstance and uses the whole digest as the
     * secret key, so the key length equals the digest length. The Base64-decoded data goes through
     * doFinal and the plaintext is read as UTF-8. Any failure, whether an unknown algorithm, bad
     * padding or bad Base64, prints a stack trace and returns null.
     */
    private static String decryptWithHashedKey(String data, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] key = sha.digest(password.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "");
            Cipher cipher = Cipher.getInstance("");
            // The opmode comes from intTable[2]; init has to run before doFinal or the cipher
            // refuses to process data.
            cipher.init(intTable[2], secretKeySpec);

            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same flow as decryptWithHashedKey, but with DES. Arrays.copyOf cuts the digest to
     * intTable[8] bytes, or pads it with zero bytes if the digest is shorter, before it becomes
     * the key. Failures are likewise printed and reported as null.
     */
    private static String decryptDes(String data, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");

            byte[] key = sha.digest(password.getBytes(StandardCharsets.UTF_8));
            byte[] desKey = Arrays.copyOf(key, intTable[8]);

            SecretKeySpec secretKeySpec = new SecretKeySpec(desKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], secretKeySpec);

            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Resolves the member described by the spec at the index given as name into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // name must be the decimal index of a spec. A non-numeric name, or an index outside
            // bootstrapSpecs, throws inside the try and ends in the null return below.
            String spec = bootstrapSpecs[Integer.parseInt(name)];
            // String.split treats its argument as a regular expression, so any regex metacharacter
            // in the separator acts as a pattern, not as literal text.
            String[] parts = spec.split(stringTable[intTable[12]]);
            Class<?> owner = Class.forName(parts[intTable[0]]);
            String memberName = parts[intTable[1]];
            MethodHandle result = null;
            // The length of the fourth part selects the lookup. Lengths 0 and 1 give a static
            // method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an instance
            // setter, and anything longer a static setter. Example: a spec whose fourth part is
            // two characters long is resolved with findVirtual.
            switch (parts[intTable[3]].length()) {
                case 0:
                case 1:
                    // For method kinds the third part is a JVM method descriptor, resolved with
                    // this class's loader, so every type it names must be visible to that loader.
                    MethodType methodType = MethodType.fromMethodDescriptorString(parts[intTable[2]], PermissionController.class.getClassLoader());
                    result = caller.findStatic(owner, memberName, methodType);
                    break;
                case 2:
                    methodType = MethodType.fromMethodDescriptorString(parts[intTable[2]], PermissionController.class.getClassLoader());
                    result = caller.findVirtual(owner, memberName, methodType);
                    break;
                case 3:
                    // For field kinds the third part is instead a decimal index into classTable,
                    // giving the field's type.
                    Class<?> fieldType = classTable[Integer.parseInt(parts[intTable[2]])];
                    result = caller.findGetter(owner, memberName, fieldType);
                    break;
                case 4:
                    fieldType = classTable[Integer.parseInt(parts[intTable[2]])];
                    result = caller.findStaticGetter(owner, memberName, fieldType);
                    break;
                case 5:
                    fieldType = classTable[Integer.parseInt(parts[intTable[2]])];
                    result = caller.findSetter(owner, memberName, fieldType);
                    break;
                default:
                    fieldType = classTable[Integer.parseInt(parts[intTable[2]])];
                    result = caller.findStaticSetter(owner, memberName, fieldType);
            }
            // ConstantCallSite fixes the target for good. Together with the per-cell cache in the
            // wrappers, each spec is resolved at most once per cell that names it.
            return new ConstantCallSite(result);
        } catch (Exception e) {
            // Every failure, including a bad spec, a missing member or denied access, is printed
            // and turned into a null return. CallSiteLinkage.link then rejects the null with a
            // ClassCastException wrapped in BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cell 0 wrapper: the linked target takes the raw id text and returns a UUID. getGroupOfPlayer
     * treats any exception it throws as a malformed id.
     */
    private static UUID toUuid(String string1) {
        // The cell is read first, so the costly link step runs only while the cell is still empty.
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage0 == null) {
            try {
                // Linking passes the bootstrap handle, a lookup made inside this class, a name and
                // the exact MethodType the target must have. link rejects a call site whose target
                // has any other type.
                callSiteLinkage0 = CallSiteLinkage.keep(0, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", toUuidType()), null);
            } catch (LinkageError linkageError) {
                // A linkage failure is stored as well, so later calls rethrow the same error from
                // get() instead of retrying the link.
                callSiteLinkage0 = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the static argument and return types here to match toUuidType
            // exactly. The cast to UUID is part of that match, so dropping or widening it raises
            // WrongMethodTypeException.
            return (UUID) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(string1);
        } catch (Throwable throwable) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping it; the throw keyword only satisfies the compiler's flow analysis.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 1 holds a handle to a static method of this class with the bootstrap signature, not a
     * call site. Each linking wrapper fetches it first, so an error stored here breaks every
     * wrapper that has not yet linked.
     */
    private static MethodHandle getBootstrapHandle() {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PermissionController.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                // A ReflectiveOperationException is converted by failure into a LinkageError so it
                // fits the cell's error field and is rethrown as an Error later.
                callSiteLinkage0 = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage0.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite: the shape link needs, since it passes
     * exactly those three arguments to the bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * String to UUID; link compares the linked target's type against this value.
     */
    private static MethodType toUuidType() {
        Class<?>[] params = {String.class};
        return MethodType.methodType(UUID.class, params);
    }

    /**
     * Cell 2: appends one key and value to the invalid-id response and returns the document, so it
     * can be used in the expression chain.
     */
    private static Document appendInvalidUuidField(Document document, String string1, Object object) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(2, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", appendFieldType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(document, string1, object);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Document, String, Object returning Document; shared by cells 2, 9, 18, 26, 60, 61 and 62.
     * The Object parameter lets one shape carry strings, lists and boxed integers.
     */
    private static MethodType appendFieldType() {
        Class<?>[] params = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, params);
    }

    /**
     * Cell 3: produces the starting document for the invalid-id response from the controller
     * instance.
     */
    private static Document newInvalidUuidResponse(PermissionController permissionController) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(3, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", newResponseType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permissionController);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Controller to Document; shared by the four response starters in cells 3, 10, 19 and 27.
     */
    private static MethodType newResponseType() {
        Class<?>[] params = {PermissionController.class};
        return MethodType.methodType(Document.class, params);
    }

    /**
     * Cell 4: given the player adapter and a Finder, reports whether the store holds a matching
     * player. The cast to primitive boolean must stay primitive to match playerExistsType.
     */
    private static boolean playerExists(PlayerAdapter playerAdapter, Finder finder) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(4, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", playerExistsType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(playerAdapter, finder);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Boolean.TYPE is primitive boolean, matching the cast in playerExists; using Boolean.class
     * instead would break invokeExact.
     */
    private static MethodType playerExistsType() {
        Class<?>[] params = {PlayerAdapter.class, Finder.class};
        return MethodType.methodType(Boolean.TYPE, params);
    }

    /**
     * Cell 5: picks the player adapter out of the adapter handler for the existence check.
     */
    private static PlayerAdapter getPlayerAdapter(AdapterHandler adapterHandler) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(5);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(5, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getPlayerAdapterType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (PlayerAdapter) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(adapterHandler);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * AdapterHandler to PlayerAdapter, checked by link against the linked target.
     */
    private static MethodType getPlayerAdapterType() {
        Class<?>[] params = {AdapterHandler.class};
        return MethodType.methodType(PlayerAdapter.class, params);
    }

    /**
     * Cell 6: reaches the adapter handler from the core instance.
     */
    private static AdapterHandler getAdapterHandler(CloudBasedCore cloudBasedCore) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(6);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(6, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getAdapterHandlerType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * CloudBasedCore to AdapterHandler.
     */
    private static MethodType getAdapterHandlerType() {
        Class<?>[] params = {CloudBasedCore.class};
        return MethodType.methodType(AdapterHandler.class, params);
    }

    /**
     * Cell 7: takes no arguments and yields the core instance that starts the existence-check
     * chain.
     */
    private static CloudBasedCore getCore() {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(7);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(7, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * A no-argument type returning CloudBasedCore; the empty params array gives a target with no
     * parameters.
     */
    private static MethodType getCoreType() {
        Class<?>[] params = {};
        return MethodType.methodType(CloudBasedCore.class, params);
    }

    /**
     * Cell 8: builds the Finder from a key string and the parsed UUID for the existence check.
     */
    private static Finder createFinder(String string1, UUID uUID) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(8);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(8, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", createFinderType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (Finder) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(string1, uUID);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * String and UUID returning Finder, in that parameter order; createFinder must pass its
     * arguments in the same order.
     */
    private static MethodType createFinderType() {
        Class<?>[] params = {String.class, UUID.class};
        return MethodType.methodType(Finder.class, params);
    }

    /**
     * Cell 9: appends the unknown-player message field to its response.
     */
    private static Document appendUnknownPlayerField(Document document, String string1, Object object) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(9);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(9, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", appendFieldType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(document, string1, object);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 10: starts the unknown-player response from the controller instance.
     */
    private static Document newUnknownPlayerResponse(PermissionController permissionController) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(10);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(10, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", newResponseType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permissionController);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 11: turns the finished message builder into the String stored in the unknown-player
     * field.
     */
    private static String unknownPlayerMessage(StringBuilder stringBuilder) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(11);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(11, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * StringBuilder to String; shared with cell 28 for the group message.
     */
    private static MethodType builderToStringType() {
        Class<?>[] params = {StringBuilder.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Cell 12: appends the caller's raw id text after the prefix and returns the builder for the
     * next step.
     */
    private static StringBuilder appendPlayerUuid(StringBuilder stringBuilder, String string1) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(12);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(12, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stringBuilder, string1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * StringBuilder and String returning StringBuilder; shared by cells 12, 13, 29 and 30, which
     * is why each builder step returns the builder.
     */
    private static MethodType appendTextType() {
        Class<?>[] params = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, params);
    }

    /**
     * Cell 13: first step of the unknown-player message, applied to a fresh builder before the id
     * is appended.
     */
    private static StringBuilder appendUnknownPlayerPrefix(StringBuilder stringBuilder, String string1) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(13);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(13, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stringBuilder, string1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 14: extracts the value from the permission promise. The (Object) cast on invokeExact is
     * required for an exact type match even though it looks redundant.
     */
    private static Object awaitResult(ICommunicationPromise communicationPromise) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(14);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(14, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", awaitResultType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(communicationPromise);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * ICommunicationPromise to Object, so the caller must cast the result itself.
     */
    private static MethodType awaitResultType() {
        Class<?>[] params = {ICommunicationPromise.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Cell 15: requests the permission player for a UUID from the player manager and returns the
     * pending promise.
     */
    private static ICommunicationPromise getPlayerPromise(IPermissionPlayerManager iPermissionPlayerManager, UUID uUID) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(15);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(15, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getPlayerPromiseType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(15, null, linkageError);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iPermissionPlayerManager, uUID);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * IPermissionPlayerManager and UUID returning ICommunicationPromise.
     */
    private static MethodType getPlayerPromiseType() {
        Class<?>[] params = {IPermissionPlayerManager.class, UUID.class};
        return MethodType.methodType(ICommunicationPromise.class, params);
    }

    /**
     * Cell 16: gets the player manager from the permission pool.
     */
    private static IPermissionPlayerManager getPlayerManager(PermissionPool permissionPool) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(16);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(16, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getPlayerManagerType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(16, null, linkageError);
            }
        }
        try {
            return (IPermissionPlayerManager) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permissionPool);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * PermissionPool to IPermissionPlayerManager.
     */
    private static MethodType getPlayerManagerType() {
        Class<?>[] params = {PermissionPool.class};
        return MethodType.methodType(IPermissionPlayerManager.class, params);
    }

    /**
     * Cell 17: takes no arguments and yields the permission pool for the player endpoint.
     */
    private static PermissionPool getPermissionPool() {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(17);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(17, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getPermissionPoolType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(17, null, linkageError);
            }
        }
        try {
            return (PermissionPool) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * A no-argument type returning PermissionPool; shared by cells 17, 25 and 45, each linked on
     * its own.
     */
    private static MethodType getPermissionPoolType() {
        Class<?>[] params = {};
        return MethodType.methodType(PermissionPool.class, params);
    }

    /**
     * Cell 18: appends the field that marks a stored player with no permission entry.
     */
    private static Document appendMissingPlayerField(Document document, String string1, Object object) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(18);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(18, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", appendFieldType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(18, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(document, string1, object);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 19: starts the missing-permission-player response.
     */
    private static Document newMissingPlayerResponse(PermissionController permissionController) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(19);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(19, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", newResponseType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(19, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permissionController);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 20: builds the success reply of the player endpoint from the controller and a group
     * name.
     */
    private static Document newGroupResponse(PermissionController permissionController, String string1) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(20);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(20, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", newGroupResponseType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(20, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permissionController, string1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Controller and String returning Document, in that order.
     */
    private static MethodType newGroupResponseType() {
        Class<?>[] params = {PermissionController.class, String.class};
        return MethodType.methodType(Document.class, params);
    }

    /**
     * Cell 21: reads the name of the group returned by getPrimaryGroup.
     */
    private static String getGroupName(IPermissionGroup iPermissionGroup) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(21);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(21, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", groupNameType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(21, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iPermissionGroup);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * IPermissionGroup to String; shared with cell 63, which reads the name for the group
     * endpoint.
     */
    private static MethodType groupNameType() {
        Class<?>[] params = {IPermissionGroup.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Cell 22: yields the player's primary group, whose name becomes the reply.
     */
    private static IPermissionGroup getPrimaryGroup(IPermissionPlayer iPermissionPlayer) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(22);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(22, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", primaryGroupType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(22, null, linkageError);
            }
        }
        try {
            return (IPermissionGroup) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iPermissionPlayer);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * IPermissionPlayer to IPermissionGroup.
     */
    private static MethodType primaryGroupType() {
        Class<?>[] params = {IPermissionPlayer.class};
        return MethodType.methodType(IPermissionGroup.class, params);
    }

    /**
     * Cell 23: looks a group up by name; getGroup reads a null result as an unknown group.
     */
    private static IPermissionGroup findGroup(IPermissionGroupManager iPermissionGroupManager, String string1) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(23);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(23, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getGroupType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(23, null, linkageError);
            }
        }
        try {
            return (IPermissionGroup) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iPermissionGroupManager, string1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * IPermissionGroupManager and String returning IPermissionGroup.
     */
    private static MethodType getGroupType() {
        Class<?>[] params = {IPermissionGroupManager.class, String.class};
        return MethodType.methodType(IPermissionGroup.class, params);
    }

    /**
     * Cell 24: gets the group manager used for the name lookup.
     */
    private static IPermissionGroupManager getGroupManager(PermissionPool permissionPool) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(24);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(24, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getGroupManagerType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(24, null, linkageError);
            }
        }
        try {
            return (IPermissionGroupManager) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permissionPool);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * PermissionPool to IPermissionGroupManager; shared with cell 44.
     */
    private static MethodType getGroupManagerType() {
        Class<?>[] params = {PermissionPool.class};
        return MethodType.methodType(IPermissionGroupManager.class, params);
    }

    /**
     * Cell 25: the pool for the name lookup, linked apart from cells 17 and 45.
     */
    private static PermissionPool getGroupPermissionPool() {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(25);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(25, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getPermissionPoolType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(25, null, linkageError);
            }
        }
        try {
            return (PermissionPool) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 26: appends the unknown-group message field.
     */
    private static Document appendUnknownGroupField(Document document, String string1, Object object) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(26);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(26, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", appendFieldType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(26, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(document, string1, object);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 27: starts the unknown-group response.
     */
    private static Document newUnknownGroupResponse(PermissionController permissionController) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(27);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(27, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", newResponseType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(27, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permissionController);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 28: turns the group message builder into its final String.
     */
    private static String unknownGroupMessage(StringBuilder stringBuilder) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(28);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(28, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(28, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 29: appends the requested group name after the prefix.
     */
    private static StringBuilder appendGroupName(StringBuilder stringBuilder, String string1) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(29);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(29, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(29, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stringBuilder, string1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 30: first step of the unknown-group message, applied to a fresh builder.
     */
    private static StringBuilder appendUnknownGroupPrefix(StringBuilder stringBuilder, String string1) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(30);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(30, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(30, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stringBuilder, string1);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 31: terminal collect for the group's own permission strings; returns Object, which
     * getGroup casts to List.
     */
    private static Object collectPermissions(Stream stream, Collector collector) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(31);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(31, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", collectType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(31, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stream, collector);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Stream and Collector returning Object; shared by cells 31, 40 and 52.
     */
    private static MethodType collectType() {
        Class<?>[] params = {Stream.class, Collector.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Cell 32: maps each enabled permission to its string. Raw Stream and Function types keep the
     * signature identical to mapType.
     */
    private static Stream mapPermissions(Stream stream, Function function) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(32);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(32, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(32, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stream, function);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Stream and Function returning Stream; shared with cell 53.
     */
    private static MethodType mapType() {
        Class<?>[] params = {Stream.class, Function.class};
        return MethodType.methodType(Stream.class, params);
    }

    /**
     * Cell 33: keeps only the permissions the given predicate accepts.
     */
    private static Stream filterPermissions(Stream stream, Predicate predicate) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(33);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(33, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", filterType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(33, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stream, predicate);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Stream and Predicate returning Stream; shared by cells 33, 41 and 54.
     */
    private static MethodType filterType() {
        Class<?>[] params = {Stream.class, Predicate.class};
        return MethodType.methodType(Stream.class, params);
    }

    /**
     * Cell 34: opens a stream over the group's permission collection.
     */
    private static Stream streamPermissions(Collection collection) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(34);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(34, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", streamType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(34, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(collection);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Collection to Stream; shared by cells 34, 42 and 55.
     */
    private static MethodType streamType() {
        Class<?>[] params = {Collection.class};
        return MethodType.methodType(Stream.class, params);
    }

    /**
     * Cell 35: yields the requested group's own permission collection.
     */
    private static Collection getPermissions(IPermissionGroup iPermissionGroup) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(35);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(35, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getPermissionsType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(35, null, linkageError);
            }
        }
        try {
            return (Collection) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iPermissionGroup);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * IPermissionGroup to Collection; shared with cell 56 for the lower groups.
     */
    private static MethodType getPermissionsType() {
        Class<?>[] params = {IPermissionGroup.class};
        return MethodType.methodType(Collection.class, params);
    }

    /**
     * Cell 36: the test used by the own-permissions filter. It runs once per permission, and after
     * the first call it costs only a cell read.
     */
    private static boolean isEnabled(Permission permission) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(36);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(36, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", isEnabledType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(36, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permission);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Permission to primitive boolean; shared with cell 57.
     */
    private static MethodType isEnabledType() {
        Class<?>[] params = {Permission.class};
        return MethodType.methodType(Boolean.TYPE, params);
    }

    /**
     * Cell 37: extracts the string form stored in the own-permissions list.
     */
    private static String getPermissionString(Permission permission) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(37);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(37, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", permissionStringType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(37, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permission);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Permission to String; shared with cell 58.
     */
    private static MethodType permissionStringType() {
        Class<?>[] params = {Permission.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Cell 38: yields the collector for the own-permissions list, which later receives additions
     * through addAll.
     */
    private static Collector toListCollector() {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(38);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(38, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", toListCollectorType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(38, null, linkageError);
            }
        }
        try {
            return (Collector) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * A no-argument type returning Collector; shared by cells 38, 48 and 59.
     */
    private static MethodType toListCollectorType() {
        Class<?>[] params = {};
        return MethodType.methodType(Collector.class, params);
    }

    /**
     * Cell 39: opens the iterator over the lower-priority groups.
     */
    private static Iterator iterator(List list) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(39);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(39, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(39, null, linkageError);
            }
        }
        try {
            return (Iterator) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(list);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * List to Iterator.
     */
    private static MethodType iteratorType() {
        Class<?>[] params = {List.class};
        return MethodType.methodType(Iterator.class, params);
    }

    /**
     * Cell 40: collects the groups that passed the priority filter.
     */
    private static Object collectLowerGroups(Stream stream, Collector collector) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(40);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(40, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", collectType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(40, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stream, collector);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 41: applies the strict lower-priority test to each group.
     */
    private static Stream filterLowerGroups(Stream stream, Predicate predicate) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(41);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(41, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", filterType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(41, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stream, predicate);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 42: opens a stream over all groups.
     */
    private static Stream streamGroups(Collection collection) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(42);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(42, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", streamType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(42, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(collection);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 43: yields the collection of every group known to the manager, the candidates for the
     * priority filter.
     */
    private static Collection getAllGroups(IPermissionGroupManager iPermissionGroupManager) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(43);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(43, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getAllGroupsType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(43, null, linkageError);
            }
        }
        try {
            return (Collection) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iPermissionGroupManager);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * IPermissionGroupManager to Collection.
     */
    private static MethodType getAllGroupsType() {
        Class<?>[] params = {IPermissionGroupManager.class};
        return MethodType.methodType(Collection.class, params);
    }

    /**
     * Cell 44: gets the manager whose full group list is filtered.
     */
    private static IPermissionGroupManager getAllGroupsManager(PermissionPool permissionPool) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(44);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(44, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getGroupManagerType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(44, null, linkageError);
            }
        }
        try {
            return (IPermissionGroupManager) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permissionPool);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 45: the pool for the all-groups scan, linked apart from cells 17 and 25.
     */
    private static PermissionPool getAllGroupsPool() {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(45);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(45, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getPermissionPoolType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(45, null, linkageError);
            }
        }
        try {
            return (PermissionPool) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 46: the priority of each candidate group, the left side of the strict comparison.
     */
    private static int getOtherPriority(IPermissionGroup iPermissionGroup) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(46);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(46, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", priorityType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(46, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iPermissionGroup);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * IPermissionGroup to primitive int; shared by cells 46, 47 and 65, so their casts must stay
     * int.
     */
    private static MethodType priorityType() {
        Class<?>[] params = {IPermissionGroup.class};
        return MethodType.methodType(Integer.TYPE, params);
    }

    /**
     * Cell 47: the requested group's priority, the right side of the comparison, read again for
     * each candidate.
     */
    private static int getOwnPriority(IPermissionGroup iPermissionGroup) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(47);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(47, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", priorityType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(47, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iPermissionGroup);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 48: the collector for the list of lower groups.
     */
    private static Collector toGroupListCollector() {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(48);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(48, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", toListCollectorType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(48, null, linkageError);
            }
        }
        try {
            return (Collector) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 49: the loop condition over the lower groups.
     */
    private static boolean hasNext(Iterator iterator) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(49);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(49, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(49, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Iterator to primitive boolean.
     */
    private static MethodType hasNextType() {
        Class<?>[] params = {Iterator.class};
        return MethodType.methodType(Boolean.TYPE, params);
    }

    /**
     * Cell 50: returns the next lower group as Object, cast by the loop.
     */
    private static Object next(Iterator iterator) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(50);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(50, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(50, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Iterator to Object.
     */
    private static MethodType nextType() {
        Class<?>[] params = {Iterator.class};
        return MethodType.methodType(Object.class, params);
    }

    /**
     * Cell 51: appends one lower group's permission strings to the result list; the caller ignores
     * the returned boolean.
     */
    private static boolean addAll(List list, Collection collection) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(51);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(51, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", addAllType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(51, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(list, collection);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * List and Collection returning primitive boolean.
     */
    private static MethodType addAllType() {
        Class<?>[] params = {List.class, Collection.class};
        return MethodType.methodType(Boolean.TYPE, params);
    }

    /**
     * Cell 52: collects one lower group's permission strings before they are appended.
     */
    private static Object collectInherited(Stream stream, Collector collector) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(52);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(52, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", collectType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(52, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stream, collector);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 53: maps a lower group's permissions to strings.
     */
    private static Stream mapInherited(Stream stream, Function function) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(53);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(53, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(53, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stream, function);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 54: keeps a lower group's permissions that the given predicate accepts.
     */
    private static Stream filterInherited(Stream stream, Predicate predicate) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(54);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(54, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", filterType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(54, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(stream, predicate);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 55: opens a stream over a lower group's permissions.
     */
    private static Stream streamInherited(Collection collection) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(55);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(55, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", streamType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(55, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(collection);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 56: same type as getPermissions but its own cell, used for each lower group.
     */
    private static Collection getInheritedPermissions(IPermissionGroup iPermissionGroup) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(56);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(56, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", getPermissionsType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(56, null, linkageError);
            }
        }
        try {
            return (Collection) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iPermissionGroup);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 57: the enabled test for a lower group's permissions.
     */
    private static boolean isInheritedEnabled(Permission permission) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(57);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(57, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", isEnabledType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(57, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permission);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 58: the string form of a lower group's permission.
     */
    private static String getInheritedPermissionString(Permission permission) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(58);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(58, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", permissionStringType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(58, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(permission);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 59: a fresh collector for each lower group's batch.
     */
    private static Collector toInheritedListCollector() {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(59);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(59, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", toListCollectorType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(59, null, linkageError);
            }
        }
        try {
            return (Collector) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 60: appends the permission list field, the last of the three.
     */
    private static Document appendPermissionsField(Document document, String string1, Object object) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(60);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(60, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", appendFieldType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(60, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(document, string1, object);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 61: appends the boxed priority field.
     */
    private static Document appendPriorityField(Document document, String string1, Object object) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(61);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(61, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", appendFieldType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(61, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(document, string1, object);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 62: appends the name field, the first one, to the fresh Document.
     */
    private static Document appendNameField(Document document, String string1, Object object) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(62);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(62, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", appendFieldType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(62, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(document, string1, object);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 63: reads the group name for the reply.
     */
    private static String getResultGroupName(IPermissionGroup iPermissionGroup) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(63);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(63, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", groupNameType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(63, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iPermissionGroup);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 64: boxes the priority so it can pass through the Object parameter of the append
     * helpers.
     */
    private static Integer toInteger(int i) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(64);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(64, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", toIntegerType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(64, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(i);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Primitive int to Integer, matching the int argument passed by toInteger.
     */
    private static MethodType toIntegerType() {
        Class<?>[] params = {Integer.TYPE};
        return MethodType.methodType(Integer.class, params);
    }

    /**
     * Cell 65: reads the group priority for the reply.
     */
    private static int getResultPriority(IPermissionGroup iPermissionGroup) {
        CallSiteLinkage callSiteLinkage0 = CallSiteLinkage.cells.get(65);
        if (callSiteLinkage0 == null) {
            try {
                callSiteLinkage0 = CallSiteLinkage.keep(65, CallSiteLinkage.link(getBootstrapHandle(), MethodHandles.lookup(), "", priorityType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage0 = CallSiteLinkage.keep(65, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) callSiteLinkage0.get()).getTarget().invokeExact(iPermissionGroup);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    // Holds each linked call site, or the error raised while linking it, in its own cell.
    private static final class CallSiteLinkage {
        /**
         * 66 cells, indices 0 to 65, one per wrapper or handle. Adding a wrapper needs an unused
         * index and a larger array; two wrappers on one index would share whichever linkage was
         * stored first.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(66);
        /**
         * A CallSite for most cells; cell 1 holds the bootstrap MethodHandle instead.
         */
        final Object value;
        /**
         * Set when linking failed; get() rethrows it in place of returning value.
         */
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the new entry only into an empty cell, and the cell is then read
         * back. Threads racing to link may each build a site, but they all end up using the first
         * one stored.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error first; a cell with an error never hands out its value.
         */
        Object get() {
            if ((error != null)) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with the lookup, name and expected MethodType, then checks the
         * result. Errors pass through unchanged, and any other Throwable is wrapped in
         * BootstrapMethodError. Example: if toUuid's bootstrap returns a site whose target type is
         * not String to UUID, the WrongMethodTypeException thrown below surfaces as a
         * BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null or non-CallSite result, including the null bootstrap returns after a
                // failure, is rejected here.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the wrapper passed, so the site must match the
                // wrapper's invokeExact shape exactly.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is Lookup, then invokes it
         * and passes the result through an identity handle of the class in arguments[2]. A result
         * that can't be converted to that class fails with ClassCastException, wrapped in
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity(((Class<?>) arguments[2])).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into a LinkageError for storage in a cell. A LinkageError
         * cause is returned as is; otherwise the error type follows the exception:
         * IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError
         * for anything else. The cause is set to the exception's own cause when present.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause((exception.getCause() == null) ? exception : exception.getCause());
            return error;
        }

        /**
         * The generic cast is erased, so the Throwable is rethrown as it is, even when checked.
         * The declared RuntimeException return exists only so callers can write throw pass(...);
         * the method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }
    }
}
