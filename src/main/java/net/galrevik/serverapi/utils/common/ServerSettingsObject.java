/*
 * A per-player settings section kept as a nested BSON Document, stored under this object's name
 * inside a Document taken from the player's database record. Every field read and collaborator
 * call goes through a private site method. Each site method lazily links a method handle through
 * the bootstrap method, caches it in one Linkage cell, and invokes it with invokeExact. The
 * bootstrap method resolves members from descriptor strings. Those strings are decoded during
 * static initialisation, so constants, strings and descriptors must be set up in that order before
 * any site is linked.
 */
package net.galrevik.serverapi.utils.common;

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

import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

public class ServerSettingsObject extends SettingsObject {

    public final APIPlayer apiPlayer;
    /**
     * Member descriptors read by bootstrap, indexed by the parsed call-site name; slots 0 to 6 are
     * filled from strings 1 to 7.
     */
    private static String[] callSiteDescriptors;
    public final String name;
    /**
     * Field types chosen by index when a descriptor names a field: 0 is APIPlayer, 1 is String.
     */
    private static Class[] fieldTypes;
    /**
     * Decoded strings; slot 0 is the separator that bootstrap splits descriptors on, and the rest
     * become descriptors.
     */
    private static String[] strings;
    /**
     * Small integers used as indices, sizes and selectors; initConstants evaluates them to 0, 1,
     * 3, 2, 4, 5, 7, 6, 8 for slots 0 to 8.
     */
    private static int[] constants;

    static {
        // Order matters: initStrings reads constants, and initCallSiteDescriptors copies from
        // strings, so any reordering would hit null arrays.
        initConstants();
        initStrings();
        initCallSiteDescriptors();
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length. For example, with a 3-character key, input
     * character 5 is XORed with key character 2.
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Both counters start at constants[0], which is 0, and advance together, so the key simply
        // cycles over the input.
        int keyIndex = constants[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
        }
        return String.valueOf(sb);
    }

    // Resolves an encoded call site descriptor to a method or field handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name passed in is parsed as an index into callSiteDescriptors. Segment 0 of the
            // descriptor is the owner class name, segment 1 the member name, segment 2 a method
            // descriptor or a fieldTypes index, and segment 3 a length-coded kind.
            String[] split = callSiteDescriptors[Integer.parseInt(s)].split(strings[constants[0]]);
            Class<?> owner = Class.forName(split[constants[0]]);
            String memberName = split[constants[1]];
            MethodHandle methodHandle = null;
            // constants[2] is 3, so the length of segment 3 selects the member kind.
            int length = split[constants[2]].length();
            // Lengths up to 2 mean a method: length 2 gives a virtual lookup and shorter lengths a
            // static one, with the descriptor parsed using this class's loader.
            if (length <= constants[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]],
                        ServerSettingsObject.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(owner, memberName, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, methodDesc);
                }
            } else {
                // Field kinds: length 3 is an instance getter, 4 a static getter, 5 an instance
                // setter, and any longer length a static setter.
                Class fieldType = fieldTypes[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any lookup failure is printed and yields null; Linkage.link then rejects the null as
            // not a CallSite and reports it as a BootstrapMethodError.
            return null;
        }
    }

    public String getName() {
        // Reads the name field through the site in cell 0 rather than directly, so this works only
        // once that site links.
        return nameSite(this);
    }

    public ServerSettingsObject(String name, APIPlayer apiPlayer) {
        // The superclass receives a Document taken from the player's database record, obtained
        // through sites 3 and 2, before any field of this object is assigned.
        super(initialDocumentSite(initialDatabasePlayerSite(apiPlayer)));
        this.apiPlayer = apiPlayer;
        this.name = name;
        DatabasePlayer databasePlayer = databasePlayerSite(apiPlayer);
        // The section is created only when the site in cell 5 reports no entry for this name. It
        // then stores a fresh empty Document through site 7, so an existing section is left
        // untouched and later reads under the name find an entry.
        if (!containsKeySite(containsDocumentSite(databasePlayer), name)) {
            putSite(putDocumentSite(databasePlayer), name, new Document());
        }
    }

    private static void initStrings() {
        // constants[8] is 8, and the eight assignments below fill slots 0 to 7 once each.
        strings = new String[constants[8]];
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = decodeXor("",
                "");
        strings[constants[3]] = decryptCipher("",
                "");
        strings[constants[2]] = decodeXor("",
                "");
        strings[constants[4]] = decryptCipher("",
                "");
        strings[constants[5]] = decryptDes("",
                "");
        strings[constants[7]] = decryptDes("",
                "");
        strings[constants[6]] = decryptCipher("",
                "");
    }

    private static void initConstants() {
        constants = new int[9];
        // The XOR pairs and sums in this method evaluate to small values. For example, 0xaa ^ 0xaf
        // is 5, and (81+73-133+109) ^ (3+108-27+50) is 130 ^ 134, which is 4.
        constants[0] = (0xfe ^ 0xa5) & ~(0x7b ^ 0x20);
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 81 + 73 - 133 + 109 ^ 3 + 108 - 27 + 50;
        constants[5] = 0xaa ^ 0xaf;
        constants[6] = 0x24 ^ 0x23;
        constants[7] = 0xab ^ 0xad;
        constants[8] = 155 + 129 - 193 + 74 ^ 95 + 168 - 96 + 6;
    }

    public APIPlayer getApiPlayer() {
        // Reads the apiPlayer field through the site in cell 9.
        return apiPlayerSite(this);
    }

    private static String decryptDes(String obj, String key) {
        try {
            // The digest of the key is cut to constants[8], which is 8, bytes because a DES key
            // spec takes 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // Mode constants[3] is 2, which is Cipher.DECRYPT_MODE.
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the stack trace is printed and null is returned, so the matching
            // strings slot, and any descriptor copied from it, ends up null.
            return null;
        }
    }

    private static void initCallSiteDescriptors() {
        // constants[6] is 7 slots; each of indices 0 to 6 is assigned once below.
        callSiteDescriptors = new String[constants[6]];
        callSiteDescriptors[constants[2]] = strings[constants[1]];
        callSiteDescriptors[constants[4]] = strings[constants[3]];
        callSiteDescriptors[constants[1]] = strings[constants[2]];
        callSiteDescriptors[constants[7]] = strings[constants[4]];
        callSiteDescriptors[constants[5]] = strings[constants[5]];
        callSiteDescriptors[constants[0]] = strings[constants[7]];
        callSiteDescriptors[constants[3]] = strings[constants[6]];
        fieldTypes = new Class[constants[3]];
        fieldTypes[constants[0]] = APIPlayer.class;
        fieldTypes[constants[1]] = String.class;
    }

    @Override
    public Document getData() {
        // The chain runs from this object to its APIPlayer (site 14), then to its DatabasePlayer
        // (site 13), then to that player's Document (site 12). That Document and this object's
        // name (site 11) go to site 10, whose Document result is returned.
        return dataGetSite(dataNameSite(this),
                dataDocumentSite(dataDatabasePlayerSite(dataApiPlayerSite(this))));
    }

    /**
     * Unlike decryptDes, the whole digest is used as the key and the algorithm comes from
     * Cipher.getInstance; the init mode is again 2, Cipher.DECRYPT_MODE.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String nameSite(ServerSettingsObject target) {
        // The cell is read first so that, after the first call, linking is skipped. Two racing
        // threads may both link, but Linkage.keep keeps only the first stored result.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", nameGetterType()), null);
            } catch (LinkageError error) {
                // A LinkageError is cached too, so every later call rethrows the same error
                // instead of retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the handle type exactly, hence
            // the String cast and the ServerSettingsObject argument, which mirror nameGetterType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows the throwable unchanged, checked or not, without declaring it.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap method handle rather than a call site; all sites share it.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ServerSettingsObject.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure becomes the matching LinkageError before it is
                // cached.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature; findStatic needs this exact type to find it.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType nameGetterType() {
        Class<?>[] parameters = {ServerSettingsObject.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static Document initialDocumentSite(DatabasePlayer player) {
        // Same lazy-link pattern as nameSite; this site supplies the Document given to the
        // superclass constructor.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", documentGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType documentGetterType() {
        Class<?>[] parameters = {DatabasePlayer.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static DatabasePlayer initialDatabasePlayerSite(APIPlayer player) {
        // Cells 3, 4 and 13 use the same handle type but are linked and cached independently, one
        // per call site.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", databasePlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType databasePlayerGetterType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(DatabasePlayer.class, parameters);
    }

    private static DatabasePlayer databasePlayerSite(APIPlayer player) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", databasePlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean containsKeySite(Document document, Object key) {
        // The Object key parameter and boolean cast must match containsType exactly for
        // invokeExact to succeed.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType containsType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Document containsDocumentSite(DatabasePlayer player) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", documentGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document putSite(Document document, String key, Object value) {
        // The returned Document is ignored by the constructor, but the cast is still required so
        // the call type matches putType.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType putType() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static Document putDocumentSite(DatabasePlayer player) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", documentGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer apiPlayerSite(ServerSettingsObject target) {
        // Same pattern as nameSite, with the handle typed by apiPlayerGetterType.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType apiPlayerGetterType() {
        Class<?>[] parameters = {ServerSettingsObject.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static Document dataGetSite(String key, Document document) {
        // The name comes first and the Document second, matching getType's parameter order.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static String dataNameSite(ServerSettingsObject target) {
        // Separate from cell 0 although it has the same type, so getData and getName link
        // independently.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", nameGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document dataDocumentSite(DatabasePlayer player) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", documentGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static DatabasePlayer dataDatabasePlayerSite(APIPlayer player) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", databasePlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer dataApiPlayerSite(ServerSettingsObject target) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per site.
    private static final class Linkage {
        /**
         * Fifteen cells: call sites at 0 and 2 to 14, and the bootstrap handle at 1.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs a value only into an empty cell; reading the cell back means
            // a thread that lost the race uses the winner's linkage.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown on every use, so a site that failed once never succeeds
         * later.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are the lookup, the site name and the expected MethodType, in the
                // order bootstrap takes them.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal the requested MethodType, because the site methods
                // call invokeExact with that exact type. A mismatch is reported here as a
                // WrongMethodTypeException wrapped in BootstrapMethodError.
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap taking at least two parameters with a Lookup first. The
                // result is passed through an identity handle of the class in arguments[2], which
                // converts it to that type.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is. Otherwise IllegalAccessException,
            // NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and
            // anything else becomes IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The cause is the original cause when present, otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call, so checked throwables escape undeclared.
         * The RuntimeException return type lets callers write "throw pass(...)" so the compiler
         * treats the branch as ending.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
