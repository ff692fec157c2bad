/*
 * Builds BedWars teams for the game API's team system. createTeam hands every call to
 * invokeCreateTeam, which gets a CallSite by running a bootstrap method handle and invokes that
 * call site's target with the same arguments. The static initializer fills an int table, a small
 * table of decoded strings, and a string and class cache, in that order. utilitiesBootstrap turns
 * a string-cache entry into a method or field handle. The nested Linkage class keeps, in two
 * atomic cells, either the linked object or the LinkageError from linking it, so a stored outcome
 * is reused on every later call.
 */
package net.galrevik.games.bedwars.team;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.gameapi.teams.TeamNameType;

import org.bukkit.ChatColor;

public class BedWarsTeamAdapter extends TeamAdapter {

    private static int[] constants;

    private static String[] decryptedStrings;

    private static String[] stringsCache;

    private static Class[] classesCache;

    static {
        // The order matters: the other two initializers index through constants, and init$Cache
        // copies a slot that init$Str2 fills.
        init$Constants();
        init$Str2();
        init$Cache();
    }

    // Resolves a method or field handle from an encoded "class, name, kind, descriptor" entry
    private static CallSite utilitiesBootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as an index into stringsCache, and the entry is split
            // on the separator in decryptedStrings[0]. Field 0 names the class, field 1 the
            // member, field 2 is a marker whose length picks the lookup kind, and field 3 is a
            // descriptor or a classesCache index.
            final String[] split = BedWarsTeamAdapter.stringsCache[Integer.parseInt(name)].split(BedWarsTeamAdapter.decryptedStrings[constants[0]]);
            final Class<?> holder = Class.forName(split[constants[0]]);
            final String methodName = split[constants[1]];
            MethodHandle mh = null;
            final int length = split[constants[2]].length();
            // constants[3] is 2, so a marker of length 2 selects findVirtual and a shorter one
            // selects findStatic. Longer markers mean fields: length 3 is a getter, 4 a static
            // getter, 5 a setter, and anything longer a static setter.
            if (length <= constants[3]) {
                // The descriptor is resolved with this class's loader, so the types it names load
                // from the same loader as this class.
                final MethodType mt = MethodType.fromMethodDescriptorString(split[constants[3]], BedWarsTeamAdapter.class.getClassLoader());
                if (length == constants[3]) {
                    mh = lookup.findVirtual(holder, methodName, mt);
                }
                else {
                    mh = lookup.findStatic(holder, methodName, mt);
                }
            }
            else {
                final Class retType = BedWarsTeamAdapter.classesCache[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    mh = lookup.findGetter(holder, methodName, retType);
                }
                else if (length == constants[4]) {
                    mh = lookup.findStaticGetter(holder, methodName, retType);
                }
                else if (length == constants[5]) {
                    mh = lookup.findSetter(holder, methodName, retType);
                }
                else {
                    mh = lookup.findStaticSetter(holder, methodName, retType);
                }
            }
            return new ConstantCallSite(mh);
        }
        catch (Exception e) {
            // On any failure the stack trace is printed and null is returned, and Linkage.site
            // rejects null because it is not a CallSite.
            e.printStackTrace();
            return null;
        }
    }

    private static String decrypt(final String data, final String key) {
        try {
            // The key is the digest of the key's UTF-8 bytes, cut to constants[6] = 8 bytes, which
            // is the DES key size.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // constants[3] is 2, which is the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], secretKey);
            // The input is Base64 text, and the decrypted bytes are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decrypt1(String data, final String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // i and j both start at constants[0] = 0 and advance together, and i wraps over the key. A
        // 3-char key on 5 chars of data uses key chars 0, 1, 2, 0, 1.
        int i = constants[0];
        final char[] toCharArray = data.toCharArray();
        final int length = toCharArray.length;
        int j = constants[0];
        while (j < length) {
            final char c = toCharArray[j];
            result.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
            j++;
        }
        return String.valueOf(result);
    }

    private static void init$Str2() {
        // Two slots (constants[3] = 2): slot 0 is the separator used by utilitiesBootstrap, and
        // slot 1 becomes the single stringsCache entry.
        BedWarsTeamAdapter.decryptedStrings = new String[constants[3]];
        BedWarsTeamAdapter.decryptedStrings[constants[0]] = decrypt("", "");
        BedWarsTeamAdapter.decryptedStrings[constants[1]] = decrypt1("", "");
    }

    private static void init$Constants() {
        BedWarsTeamAdapter.constants = new int[7];
        // The expression (0x26 ^ 0x23) & ~(3 ^ 6) is 5 & ~5, which is 0. The later entries work
        // out to 1, 3, 2, 4, 5 and 8.
        BedWarsTeamAdapter.constants[0] = (0x26 ^ 0x23) & ~(3 ^ 6);
        BedWarsTeamAdapter.constants[1] = " ".length();
        BedWarsTeamAdapter.constants[2] = "   ".length();
        BedWarsTeamAdapter.constants[3] = "  ".length();
        BedWarsTeamAdapter.constants[4] = 0x71 ^ 0x75;
        BedWarsTeamAdapter.constants[5] = 0x5e ^ 0x5b;
        BedWarsTeamAdapter.constants[6] = 0x2a ^ 0x22;
    }

    private static void init$Cache() {
        // stringsCache gets constants[1] = 1 entry, and classesCache gets constants[0] = 0
        // entries.
        BedWarsTeamAdapter.stringsCache = new String[constants[1]];
        BedWarsTeamAdapter.stringsCache[constants[0]] = BedWarsTeamAdapter.decryptedStrings[constants[1]];
        BedWarsTeamAdapter.classesCache = new Class[constants[0]];
    }

    public BedWarsTeamAdapter(GameAPI gameAPI) {
        super(gameAPI);
    }

    /**
     * Builds a BedWarsTeam straight from the arguments without going through any call site.
     */
    public BedWarsTeam createTeam_2(TeamAdapter<BedWarsTeam> teamAdapter, String name, ChatColor color, int maxPlayers, ArrayList<AbstractGamePlayer> players, int mapId, TeamNameType type) {
        return new BedWarsTeam(teamAdapter, name, color, maxPlayers, players, mapId, type);
    }

    @Override
    public Team createTeam(TeamAdapter teamAdapter, String name, ChatColor color, int maxPlayers, ArrayList players, int mapId, TeamNameType type) {
        // Passes this as the leading argument, matching the first parameter type in
        // createTeamType.
        return invokeCreateTeam(this, teamAdapter, name, color, maxPlayers, players, mapId, type);
    }

    // Links the call site through the bootstrap method once and invokes its target
    private static BedWarsTeam invokeCreateTeam(BedWarsTeamAdapter self, TeamAdapter teamAdapter, String name, ChatColor color, int maxPlayers, ArrayList players, int mapId, TeamNameType type) {
        // Cell 0 holds either the linked CallSite or the error raised while linking it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap handle gets a lookup on this class, the name "" and the createTeam
                // method type, and Linkage.site checks what it returns.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createTeamType()), null);
            }
            catch (LinkageError error) {
                // A failed link is stored as well, so later calls rethrow the same error instead
                // of linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs these static argument types and the BedWarsTeam cast to match
            // createTeamType exactly.
            return (BedWarsTeam) ((CallSite) linked.get()).getTarget().invokeExact(self, teamAdapter, name, color, maxPlayers, players, mapId, type);
        }
        catch (Throwable thrown) {
            // Throwables from the target propagate unchanged, checked ones included.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle found by findStatic on this class with bootstrapType.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BedWarsTeamAdapter.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted into the matching LinkageError before
                // being stored.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // Builds the (Lookup, String, MethodType) to CallSite shape that utilitiesBootstrap's
        // signature also has.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType createTeamType() {
        Class<?>[] parameters = {BedWarsTeamAdapter.class, TeamAdapter.class, String.class, ChatColor.class, int.class, ArrayList.class, int.class, TeamNameType.class};
        // Mirrors the parameter and return types of invokeCreateTeam.
        return MethodType.methodType(BedWarsTeam.class, parameters);
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell, so when threads race the first stored
            // result wins and every caller returns it.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown again on each call.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The result must be a CallSite whose target type equals the requested MethodType
                // in arguments[2]. Errors pass through as they are, and any other throwable is
                // wrapped in BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters, with Lookup first. Its result
                // is passed through an identity handle for the class in arguments[2], so it is
                // checked against that class.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise IllegalAccess, NoSuchMethod and
            // NoSuchField map to their Error counterparts, and anything else maps to
            // IncompatibleClassChangeError, with the underlying cause, or the exception itself,
            // attached.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Because T is inferred as unchecked, callers need not declare checked exceptions, and
            // the RuntimeException return type lets them write throw Linkage.pass(...).
            throw (T) thrown;
        }
    }
}
