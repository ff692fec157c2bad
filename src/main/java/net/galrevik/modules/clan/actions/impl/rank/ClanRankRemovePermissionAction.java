/*
 * Removes a permission from a clan rank on a player's behalf. The constructor stores the acting
 * player, rank name and permission name. perform() then runs a fixed chain of checks, messaging
 * the player and stopping at the first one that fails; only when all pass does it change and
 * update the rank. Every message fragment comes from the static strings table, which the static
 * initializer fills before any instance exists, together with the integer and lookup tables that
 * the bootstrap method resolves through. CallLinkage holds helpers that link and cache call sites
 * per index and turn bootstrap failures into linkage errors.
 */
package net.galrevik.modules.clan.actions.impl.rank;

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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Action to remove a permission from a rank.
 */
@Getter
@EqualsAndHashCode
public class ClanRankRemovePermissionAction extends ClanAction {

    /**
     * The player is both the one whose clan and permissions are checked and the one who receives
     * every message.
     */
    public final APIPlayer apiPlayer;
    /**
     * Stored as returned by normalizeRankName, which as shown returns its argument unchanged.
     */
    public final String rankName;
    public final String permissionName;

    /**
     * Constructs a new ClanRankRemovePermissionAction.
     *
     * @param apiPlayer      the player who triggered the action
     * @param rankName       the name of the rank
     * @param permissionName the name of the permission to remove
     */
    public ClanRankRemovePermissionAction(APIPlayer apiPlayer, String rankName, String permissionName) {
        this.apiPlayer = apiPlayer;
        // Normalizing once here means perform, toString and the Lombok equals all see the same
        // stored values.
        this.rankName = normalizeRankName(rankName);
        this.permissionName = normalizePermissionName(permissionName);
    }

    @Override
    public void perform() {
        // The checks run in a set order: clan membership, edit right, a known permission key, an
        // existing rank, then whether the rank holds the permission. Each failure sends the
        // player's name followed by its own fixed text from strings[0] to strings[4], then
        // returns.
        if (!apiPlayer.isInClan()) {
            apiPlayer.sendMessage(new StringBuilder()
                .append(apiPlayer.getName())
                .append(strings[0]).toString());
            return;
        }
        Clan clan = apiPlayer.getClan();
        // The clan is fetched only after the membership check, so the clan is assumed to be
        // present from here on.
        if (!clan.hasPermission(apiPlayer, Permission.PERMS_EDIT)) {
            apiPlayer.sendMessage(new StringBuilder()
                .append(apiPlayer.getName())
                .append(strings[1]).toString());
            return;
        }
        // An unknown key yields null and stops the action before any rank lookup.
        Permission permission = Permission.getByKey(permissionName);
        if (permission == null) {
            apiPlayer.sendMessage(new StringBuilder()
                .append(apiPlayer.getName())
                .append(strings[2]).toString());
            return;
        }
        Rank rank = clan.getRank(rankName);
        if (rank == null) {
            apiPlayer.sendMessage(new StringBuilder()
                .append(apiPlayer.getName())
                .append(strings[3]).toString());
            return;
        }
        // Removing a permission the rank lacks is refused with a message rather than treated as a
        // silent success.
        if (!rank.hasPermission(permission)) {
            apiPlayer.sendMessage(new StringBuilder()
                .append(apiPlayer.getName())
                .append(strings[4]).toString());
            return;
        }
        // update() is called after the removal so that it works on the rank without the
        // permission.
        rank.removePermission(permission);
        rank.update();
        // The success text puts the fixed strings 5, 6 and 7 between the rank's own name and the
        // permission's display name, rather than the raw text the player typed.
        apiPlayer.sendMessage(new StringBuilder()
            .append(apiPlayer.getName())
            .append(strings[5])
            .append(rank.getName())
            .append(strings[6])
            .append(permission.getPermissionName())
            .append(strings[7]).toString());
    }

    // Declared explicitly so it stays public; Lombok then skips generating its own.
    public boolean canEqual(Object other) {
        // Lombok's generated equals calls other.canEqual(this), so two actions are equal only when
        // both sides are this type and all three fields match.
        return other instanceof ClanRankRemovePermissionAction;
    }

    @Override
    public String toString() {
        // intConstants[10] to intConstants[13] hold 8 to 11, so this reads strings[8] to
        // strings[11] around the three field values.
        return new StringBuilder()
            .append(strings[intConstants[10]])
            .append(apiPlayer)
            .append(strings[intConstants[11]])
            .append(rankName)
            .append(strings[intConstants[12]])
            .append(permissionName)
            .append(strings[intConstants[13]]).toString();
    }

    private String normalizeRankName(String name) {
        // Returns the name as given; the constructor routes input through here so that any later
        // change applies to both stored fields and every use of them.
        return name;
    }

    private String normalizePermissionName(String name) {
        return name;
    }

    /**
     * Index table: most code reaches array slots through it rather than through literal numbers,
     * so reordering it changes every lookup that depends on it.
     */
    private static int[] intConstants;
    private static String[] strings;
    private static String[] bootstrapInfo;
    private static Class<?>[] bootstrapClasses;

    private static void initIntConstants() {
        // There are 43 slots. Entries 0 to 7 hold their own index and the rest are permuted, for
        // example intConstants[14] holds 12 and intConstants[17] holds 13.
        intConstants = new int[43];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 59;
        intConstants[9] = 43;
        intConstants[10] = 8;
        intConstants[11] = 9;
        intConstants[12] = 10;
        intConstants[13] = 11;
        intConstants[14] = 12;
        intConstants[15] = 27;
        intConstants[16] = 26;
        intConstants[17] = 13;
        intConstants[18] = 14;
        intConstants[19] = 17;
        intConstants[20] = 15;
        intConstants[21] = 19;
        intConstants[22] = 16;
        intConstants[23] = 18;
        intConstants[24] = 23;
        intConstants[25] = 20;
        intConstants[26] = 21;
        intConstants[27] = 22;
        intConstants[28] = 24;
        intConstants[29] = 25;
        intConstants[30] = 28;
        intConstants[31] = 29;
        intConstants[32] = 30;
        intConstants[33] = 31;
        intConstants[34] = 32;
        intConstants[35] = 33;
        intConstants[36] = 34;
        intConstants[37] = 35;
        intConstants[38] = 36;
        intConstants[39] = 37;
        intConstants[40] = 38;
        intConstants[41] = 39;
        intConstants[42] = 40;
    }

    private static void initStrings() {
        // intConstants[42] is 40, giving 40 slots. Checked case by case, the assignments below
        // fill each index from 0 to 39 exactly once, in shuffled order, so intConstants[17] writes
        // strings[13].
        strings = new String[intConstants[42]];
        strings[intConstants[0]] = decodeXorBase64("", "");
        strings[intConstants[1]] = decryptDes("", "");
        strings[intConstants[2]] = decodeXorBase64("", "");
        strings[intConstants[3]] = decryptDes("", "");
        strings[intConstants[4]] = decodeXorBase64("", "");
        strings[intConstants[5]] = decodeXorBase64("", "");
        strings[intConstants[6]] = decryptDes("", "");
        strings[intConstants[7]] = decryptDes("", "");
        strings[intConstants[10]] = decodeXorBase64("", "");
        strings[intConstants[11]] = decryptDesTruncated("", "");
        strings[intConstants[12]] = decodeXorBase64("", "");
        strings[intConstants[13]] = decodeXorBase64("", "");
        strings[intConstants[14]] = decodeXorBase64("", "");
        strings[intConstants[17]] = decodeXorBase64("", "");
        strings[intConstants[18]] = decodeXorBase64("", "");
        strings[intConstants[20]] = decodeXorBase64("", "");
        strings[intConstants[22]] = decryptDesTruncated("", "");
        strings[intConstants[19]] = decryptDes("", "");
        strings[intConstants[23]] = decryptDes("", "");
        strings[intConstants[21]] = decodeXorBase64("", "");
        strings[intConstants[25]] = decodeXorBase64("", "");
        strings[intConstants[26]] = decodeXorBase64("", "");
        strings[intConstants[27]] = decodeXorBase64("", "");
        strings[intConstants[24]] = decryptDesTruncated("", "");
        strings[intConstants[28]] = decryptDesTruncated("", "");
        strings[intConstants[29]] = decodeXorBase64("", "");
        strings[intConstants[16]] = decodeXorBase64("", "");
        strings[intConstants[15]] = decryptDesTruncated("", "");
        strings[intConstants[30]] = decryptDesTruncated("", "");
        strings[intConstants[31]] = decryptDesTruncated("", "");
        strings[intConstants[32]] = decryptDes("", "");
        strings[intConstants[33]] = decodeXorBase64("", "");
        strings[intConstants[34]] = decryptDes("", "");
        strings[intConstants[35]] = decryptDesTruncated("", "");
        strings[intConstants[36]] = decryptDes("", "");
        strings[intConstants[37]] = decryptDes("", "");
        strings[intConstants[38]] = decryptDes("", "");
        strings[intConstants[39]] = decryptDesTruncated("", "");
        strings[intConstants[40]] = decodeXorBase64("", "");
        strings[intConstants[41]] = decryptDes("", "");
    }

    private static void initBootstrapInfo() {
        // intConstants[15] is 27. The 27 slots are each filled once from strings[13] to
        // strings[39]; strings[12] is not copied because bootstrap uses it as the field separator.
        bootstrapInfo = new String[intConstants[15]];
        bootstrapInfo[intConstants[16]] = strings[intConstants[17]];
        bootstrapInfo[intConstants[4]] = strings[intConstants[18]];
        bootstrapInfo[intConstants[19]] = strings[intConstants[20]];
        bootstrapInfo[intConstants[21]] = strings[intConstants[22]];
        bootstrapInfo[intConstants[2]] = strings[intConstants[19]];
        bootstrapInfo[intConstants[14]] = strings[intConstants[23]];
        bootstrapInfo[intConstants[24]] = strings[intConstants[21]];
        bootstrapInfo[intConstants[11]] = strings[intConstants[25]];
        bootstrapInfo[intConstants[6]] = strings[intConstants[26]];
        bootstrapInfo[intConstants[3]] = strings[intConstants[27]];
        bootstrapInfo[intConstants[13]] = strings[intConstants[24]];
        bootstrapInfo[intConstants[10]] = strings[intConstants[28]];
        bootstrapInfo[intConstants[23]] = strings[intConstants[29]];
        bootstrapInfo[intConstants[0]] = strings[intConstants[16]];
        bootstrapInfo[intConstants[26]] = strings[intConstants[15]];
        bootstrapInfo[intConstants[7]] = strings[intConstants[30]];
        bootstrapInfo[intConstants[28]] = strings[intConstants[31]];
        bootstrapInfo[intConstants[27]] = strings[intConstants[32]];
        bootstrapInfo[intConstants[29]] = strings[intConstants[33]];
        bootstrapInfo[intConstants[5]] = strings[intConstants[34]];
        bootstrapInfo[intConstants[18]] = strings[intConstants[35]];
        bootstrapInfo[intConstants[1]] = strings[intConstants[36]];
        bootstrapInfo[intConstants[17]] = strings[intConstants[37]];
        bootstrapInfo[intConstants[25]] = strings[intConstants[38]];
        bootstrapInfo[intConstants[20]] = strings[intConstants[39]];
        bootstrapInfo[intConstants[22]] = strings[intConstants[40]];
        bootstrapInfo[intConstants[12]] = strings[intConstants[41]];
        // The three classes are indexed 0 for APIPlayer, 1 for String and 2 for Permission, and
        // field-access entries in bootstrapInfo name their field type by one of these indices.
        bootstrapClasses = new Class<?>[intConstants[3]];
        bootstrapClasses[intConstants[1]] = String.class;
        bootstrapClasses[intConstants[0]] = APIPlayer.class;
        bootstrapClasses[intConstants[2]] = Permission.class;
    }

    private static String decryptDesTruncated(final String incomingValue, final String password) {
        try {
            // The key is the first intConstants[10] (8) bytes of the password digest, which is the
            // key length DES takes.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
            final Cipher des = Cipher.getInstance("DES");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(intConstants[2], keySpec);
            // The input is Base64-decoded before decryption and the plaintext bytes are read as
            // UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(incomingValue.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Any failure prints the trace and returns null, so the matching strings slot holds
            // null.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String incomingValue, final String password) {
        try {
            // Unlike decryptDesTruncated, the full digest is used as the key and the algorithm
            // names come from the literals here.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher des = Cipher.getInstance("");
            des.init(intConstants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(incomingValue.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decodeXorBase64(final String incomingValue, final String password) {
        String incomingValue2 = incomingValue;
        String password2 = password;
        // The input is Base64-decoded to UTF-8 text first, and the XOR works on that text's chars
        // rather than on raw bytes.
        incomingValue2 = new String(Base64.getDecoder().decode(incomingValue2.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder output = new StringBuilder();
        final char[] passwordArray = password2.toCharArray();
        int passwordIndex = intConstants[0];
        final char[] incomingValueArray;
        final int length = (incomingValueArray = incomingValue2.toCharArray()).length;
        int incomingIndex = intConstants[0];
        while (incomingIndex < length) {
            final char incomingChar = incomingValueArray[incomingIndex];
            // The key repeats cyclically: with a three-char key, input char 4 is combined with key
            // char 4 % 3 = 1.
            output.append((char)(incomingChar ^ passwordArray[passwordIndex % passwordArray.length]));
            ++passwordIndex;
            ++incomingIndex;
        }
        return String.valueOf(output);
    }

    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is a decimal index, so a name of "4" selects bootstrapInfo[4].
            // The entry is split on strings[12] into class name, member name, a descriptor or
            // class index, and a kind marker.
            final String[] parts = ClanRankRemovePermissionAction.bootstrapInfo[Integer.parseInt(name)].split(strings[intConstants[14]]);
            final Class<?> clazz = Class.forName(parts[intConstants[0]]);
            final String methodName = parts[intConstants[1]];
            MethodHandle handle = null;
            // Only the length of the fourth part matters. A length of 2 means a virtual method and
            // a length of 0 or 1 a static method. Length 3 means an instance getter, 4 a static
            // getter, 5 an instance setter, and anything longer a static setter.
            final int invokeType = parts[intConstants[3]].length();
            if (invokeType <= intConstants[2]) {
                // For methods, the third part is a JVM method descriptor, resolved with this
                // class's loader so that the plugin's own types can be found.
                final MethodType methodType2 = MethodType.fromMethodDescriptorString(parts[intConstants[2]], ClanRankRemovePermissionAction.class.getClassLoader());
                if (invokeType == intConstants[2]) {
                    handle = caller.findVirtual(clazz, methodName, methodType2);
                }
                else {
                    handle = caller.findStatic(clazz, methodName, methodType2);
                }
            }
            else {
                // For fields, the third part is instead a decimal index into bootstrapClasses
                // giving the field's type.
                final Class<?> constantType = ClanRankRemovePermissionAction.bootstrapClasses[Integer.parseInt(parts[intConstants[2]])];
                if (invokeType == intConstants[3]) {
                    handle = caller.findGetter(clazz, methodName, constantType);
                }
                else if (invokeType == intConstants[4]) {
                    handle = caller.findStaticGetter(clazz, methodName, constantType);
                }
                else if (invokeType == intConstants[5]) {
                    handle = caller.findSetter(clazz, methodName, constantType);
                }
                else {
                    handle = caller.findStaticSetter(clazz, methodName, constantType);
                }
            }
            // A ConstantCallSite fixes the target for good, so each call site resolves once.
            return new ConstantCallSite(handle);
        }
        catch (Exception ex) {
            // Any lookup or parse failure is printed and the method returns null instead of a call
            // site.
            ex.printStackTrace();
        }
        return null;
    }

    // Static initializer
    static {
        // The order matters: initStrings indexes through intConstants and its decoders read
        // intConstants[0], [2] and [10], and initBootstrapInfo copies from the filled strings
        // array.
        initIntConstants();
        initStrings();
        initBootstrapInfo();
    }

    /**
     * Per-index cache of linkage outcomes, each holding either a resolved value or the
     * LinkageError to rethrow.
     */
    private static final class CallLinkage {
        /**
         * Fixed at 95 slots; an index outside 0 to 94 throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallLinkage> cells;
        final Object value;
        final LinkageError error;

        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage store(final int index, final Object value, final LinkageError error) {
            // compareAndSet against null lets the first stored result win, so concurrent callers
            // all get back the same cell.
            CallLinkage.cells.compareAndSet(index, null, new CallLinkage(value, error));
            return CallLinkage.cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A failed linkage is replayed as the same error on every later get, rather than
                // being retried.
                throw this.error;
            }
            return this.value;
        }

        static Object link(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is expected to be the requested MethodType, and the site's target
                // must match it exactly.
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first. Passing its
                // result through identity of arguments[2], the expected class, then casts it to
                // that type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError toError(final ReflectiveOperationException cause) {
            // A LinkageError already carried as the cause is returned as it is. Otherwise
            // IncompatibleClassChangeError is the default, replaced by the more specific error for
            // access, missing method or missing field.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The underlying cause is kept when present, so the stack trace points at the original
            // failure.
            error.initCause((cause.getCause() == null) ? cause : cause.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(final Throwable error) throws T {
            // The cast to T is unchecked and erased, so a checked throwable escapes without being
            // declared; the RuntimeException return type only lets callers write throw rethrow(e).
            throw (T) error;
        }

        // Static initializer
        static {
            // Every slot starts null, which store treats as not yet linked.
            cells = new AtomicReferenceArray<CallLinkage>(95);
        }
    }
}
