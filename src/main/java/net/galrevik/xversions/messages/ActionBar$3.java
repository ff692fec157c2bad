/*
 * Runs as a Bukkit task that each time it is run sends a message to a player and lowers a stored
 * long by 40, then invokes a stop call once that value falls under a limit. Every read, write and
 * outgoing call in run and in the constructor's last step goes through a static helper that lazily
 * links a ConstantCallSite through bootstrap, caches it (or its linkage error) in one slot of
 * Linkage.cells, and invokes its target with invokeExact. bootstrap takes its link entries from
 * linkNames, so the static initializer must fill intConstants, then strings, then linkNames, in
 * that order.
 */
package net.galrevik.xversions.messages;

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
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class ActionBar$3 extends BukkitRunnable {

    /**
     * Small integers used as indices, sizes and the cipher mode; initIntConstants sets slots 0 to
     * 8 to 0, 1, 3, 2, 4, 5, 7, 6 and 8, so every other initializer depends on it running first.
     */
    private static int[] intConstants;
    /**
     * Field types picked by number from a link entry's fourth part: slot 0 is long, 1 is Player, 2
     * is String.
     */
    private static Class[] linkTypes;
    /**
     * Slot 0 is the separator bootstrap splits link entries on; slots 1 to 7 become the link
     * entries.
     */
    private static String[] strings;
    /**
     * Indexed by the numeric call-site name that bootstrap parses.
     */
    private static String[] linkNames;

    static {
        // The string and link tables index intConstants, and linkNames copies from strings, so
        // reordering these calls would hit null arrays.
        initIntConstants();
        initStrings();
        initLinkNames();
    }

    private static void initStrings() {
        // Eight slots (intConstants[8] is 8); the assignments fill indices 0 to 7 once each, in
        // shuffled order.
        strings = new String[intConstants[8]];
        strings[intConstants[0]] = decodeXor("", "");
        strings[intConstants[1]] = decodeXor("", "");
        strings[intConstants[3]] = decryptDigestKey("", "");
        strings[intConstants[2]] = decodeXor("", "");
        strings[intConstants[4]] = decryptDigestKey("", "");
        strings[intConstants[5]] = decryptDes("", "");
        strings[intConstants[7]] = decryptDes("", "");
        strings[intConstants[6]] = decodeXor("", "");
    }

    public void run() {
        // The player and message come from two getter sites and go to the send site, whose target
        // must match typeSendActionBar exactly.
        sendActionBar(getPlayer(this), getMessage(this));
        // Reads the counter through one site and writes it back 40 lower through another.
        setRepeater(this, getRepeater(this) - 40L);
        // Stops when a fresh read minus 40 is below -20, that is when the read is under 20; if the
        // sites touch one long starting at 100, runs write 60, 20 and -20, and the third run stops
        // because -60 < -20, after three sends.
        if(getRepeaterValue(this) - 40L < -20L)
            stop(this);
    }

    /**
     * Stores the three captured values, then passes what the getDuration site returns to the
     * setRepeaterInit site to seed the counter.
     */
    public ActionBar$3(long duration, Player player, String message) {
        super();
        this.val$duration = duration;
        this.val$player = player;
        this.val$message = message;
        setRepeaterInit(this, getDuration(this));
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each char with the key's chars in turn,
     * wrapping with x % key length; with a two-char key, char 2 reuses key char 0.
     */
    private static String decodeXor(String input, String key) {
        String result = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keychars = key.toCharArray();
        int x = intConstants[0];
        char[] array;
        int length = (array = result.toCharArray()).length;
        int i = intConstants[0];
        while (i < length) {
            final char c = array[i];
            sb.append((char) (c ^ keychars[x % keychars.length]));
            " ".length();
            ++x;
            ++i;
            " ".length();
        }
        return String.valueOf(sb);
    }

    /**
     * Hashes the secret and uses the whole hash as the key, then Base64-decodes and decrypts with
     * cipher mode intConstants[3], which is 2, the Cipher API's decrypt mode. Any exception prints
     * its stack trace and yields null, so callers get null instead of an exception.
     */
    private static String decryptDigestKey(String strToDecrypt, String secret) {
        String decoded;
        try {
            final MessageDigest digest = MessageDigest.getInstance("");
            final byte[] digestOfPassword = digest.digest(
                    secret.getBytes(StandardCharsets.UTF_8)
            );
            final SecretKey key = new SecretKeySpec(digestOfPassword, "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], key);
            final byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8)));
            decoded = new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            decoded = null;
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * Same steps as decryptDigestKey but with a DES key: Arrays.copyOf cuts the hash to
     * intConstants[8], 8 bytes, the DES key length, and would pad with zero bytes if the hash were
     * shorter.
     */
    private static String decryptDes(String strToDecrypt, String secret) {
        String decoded;
        try {
            final MessageDigest digest = MessageDigest.getInstance("");
            final byte[] digestOfPassword = digest.digest(
                    secret.getBytes(StandardCharsets.UTF_8)
            );
            final byte[] desKey = Arrays.copyOf(
                    digestOfPassword, intConstants[8]
            );
            final SecretKey key = new SecretKeySpec(desKey, "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], key);

            final byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8)));
            decoded = new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            decoded = null;
            e.printStackTrace();
        }
        return decoded;
    }

    private static void initIntConstants() {
        intConstants = new int[9];
        // Works out as 76 & ~76: (9 ^ 0x4C ^ 0x09) is 76, and since + binds tighter than ^, 245 ^
        // 185 ^ -1 is ~76, giving 0.
        intConstants[0] = (9 ^ 0x4C ^ (0xB1 ^ 0xB8)) & (63 + 50 - 2 + 134 ^ 17 + 16 - 12 + 164 ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = " ".length() * 2;
        intConstants[4] = (0x40 ^ 0x29 ^ (0x31 ^ 0x5C));
        intConstants[5] = 0x33 ^ 0x36;
        intConstants[6] = 0x84 ^ 0x83;
        intConstants[7] = 0xAE ^ 0xA8;
        intConstants[8] = 0xD ^ 5;
    }

    // Resolves an encoded "owner, member, kind, descriptor" entry into a call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name is a decimal index into linkNames; the entry splits on strings[0] into
            // owner class, member name, a kind part whose length alone picks the lookup, and
            // either a method descriptor or a linkTypes index.
            String[] linkData = linkNames[Integer.parseInt(name)].split(strings[intConstants[0]]);
            Class owner = Class.forName(linkData[intConstants[0]]);
            String memberName = linkData[intConstants[1]];
            MethodHandle handle = null;
            // Kind by length: 0 or 1 binds a static method, 2 a virtual method, 3 an instance
            // getter, 4 a static getter, 5 an instance setter, anything longer a static setter.
            final int handleType = linkData[intConstants[2]].length();
            if (handleType <= " ".length() * 2) {
                // Descriptor types resolve through this class's loader, so they must be visible
                // from it.
                MethodType methodType = MethodType.fromMethodDescriptorString(linkData[intConstants[3]], ActionBar$3.class.getClassLoader());
                if (handleType == " ".length() * 2) {
                    handle = lookup.findVirtual(owner, memberName, methodType);
                } else {
                    handle = lookup.findStatic(owner, memberName, methodType);
                }
            } else {
                // For fields the fourth part is a number: "1" picks Player.class, and with a kind
                // of length 3 that binds a getter for a Player field.
                Class fieldType = linkTypes[Integer.parseInt(linkData[intConstants[3]])];
                if (handleType == "   ".length()) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (handleType == " ".length() * 4) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (handleType == " ".length() * 5) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // The null returned here is rejected by Linkage.site as not a CallSite, which surfaces
            // as a BootstrapMethodError that the caller then caches.
            e.printStackTrace();
            return null;
        }
    }

    private static void initLinkNames() {
        // Seven entries (intConstants[6] is 7): strings 1 to 7 land in linkNames 3, 4, 2, 1, 6, 0
        // and 5, while strings[0] serves only as the separator.
        linkNames = new String[intConstants[6]];
        linkNames[intConstants[2]] = strings[intConstants[1]];
        linkNames[intConstants[3]] = strings[intConstants[3]];
        linkNames[intConstants[4]] = strings[intConstants[2]];
        linkNames[intConstants[1]] = strings[intConstants[4]];
        linkNames[intConstants[7]] = strings[intConstants[5]];
        linkNames[intConstants[0]] = strings[intConstants[7]];
        linkNames[intConstants[5]] = strings[intConstants[6]];
        // Three types matching the task's field types, looked up by index when bootstrap builds
        // field handles.
        linkTypes = new Class[intConstants[2]];
        linkTypes[intConstants[3]] = String.class;
        linkTypes[intConstants[1]] = Player.class;
        linkTypes[intConstants[0]] = Long.TYPE;
    }

    /**
     * Final and set once in the constructor, so only repeater changes during the task's life.
     */
    public final Player val$player;
    public final String val$message;
    public final long val$duration;
    public long repeater;

    private static void sendActionBar(Player player, String message) {
        // Slot 0 holds this site; the first caller links it and later callers reuse the cached
        // Linkage, including a cached failure that get() rethrows on every call.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives lookup, name and type, and Linkage.site checks the
                // returned target against that type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", typeSendActionBar()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs argument and return types to match typeSendActionBar exactly, which is
        // why the call is a bare statement; any throwable is rethrown unchanged through
        // Linkage.pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
            return;
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches a handle to a static method in this class shaped like bootstrap; reflective
     * failures become LinkageErrors through Linkage.failure, so the cache only ever holds
     * LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ActionBar$3.class, "",
                        typeBootstrap()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The (Lookup, String, MethodType) -> CallSite shape findStatic must match in bootstrapHandle.
     */
    private static MethodType typeBootstrap() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (Player, String) -> void; must equal the linked target's type or Linkage.site throws.
     */
    private static MethodType typeSendActionBar() {
        Class[] parameters = new Class[]{Player.class, String.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 2; the (Player) cast is part of the signature invokeExact checks, not just a
     * conversion.
     */
    private static Player getPlayer(ActionBar$3 task) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetPlayer() {
        Class[] parameters = new Class[]{ActionBar$3.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Slot 3, typed (ActionBar$3) -> String.
     */
    private static String getMessage(ActionBar$3 task) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        typeGetMessage()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetMessage() {
        Class[] parameters = new Class[]{ActionBar$3.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 4, typed (ActionBar$3, long) -> void; the argument must stay a primitive long for
     * invokeExact to match.
     */
    private static void setRepeater(ActionBar$3 task, long value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        typeSetRepeater()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(task, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeSetRepeater() {
        Class[] parameters = new Class[]{ActionBar$3.class, Long.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 5; getRepeaterValue and getDuration share this type but use slots 6 and 9, so each
     * binds its own call site, possibly to a different member.
     */
    private static long getRepeater(ActionBar$3 task) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        typeGetRepeater()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeGetRepeater() {
        Class[] parameters = new Class[]{ActionBar$3.class};
        return MethodType.methodType(Long.TYPE, parameters);
    }

    /**
     * Slot 6, so the value run compares after its write is read through a site of its own.
     */
    private static long getRepeaterValue(ActionBar$3 task) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        typeGetRepeater()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 7, typed (ActionBar$3) -> void, invoked only when run's countdown passes its limit.
     */
    private static void stop(ActionBar$3 task) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        typeStop()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeStop() {
        Class[] parameters = new Class[]{ActionBar$3.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 8 shares typeSetRepeater with setRepeater but links on its own; only the constructor
     * calls it.
     */
    private static void setRepeaterInit(ActionBar$3 task, long value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        typeSetRepeater()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(task, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9, read once by the constructor to seed the counter.
     */
    private static long getDuration(ActionBar$3 task) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        typeGetRepeater()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each linked call site (or its linkage failure) once per slot.
    private static final class Linkage {

        final Object value;
        /**
         * Ten slots: 0 send, 1 bootstrap handle, 2 to 9 the getter, setter and stop sites; any
         * index passed in must stay below 10.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(" ".length() * 10);
        /**
         * A successful link stores a value and null error; a failed one stores null value and the
         * error.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only the first Linkage for a slot; a thread that loses a race
            // drops its own and returns the winner's, so all callers share one result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Replays the cached failure as the same error object each time instead of retrying
            // the link.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            // args is (lookup, name, type), so args[2] is the requested MethodType; Errors pass
            // through as they are, while other throwables, including the ClassCastException and
            // WrongMethodTypeException raised here, are wrapped in BootstrapMethodError.
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(args[(" ".length() * 2)])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires at least two parameters with Lookup first, then runs the result through
                // identity of the class in args[2], which casts it to that class or fails.
                if (bootstrap.type().parameterCount() < (" ".length() * 2)) {
                    throw new BootstrapMethodError();
                } else if (bootstrap.type().parameterType("".length()) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class) args[(" ".length() * 2)]).invoke(bootstrap.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // Maps IllegalAccessException to IllegalAccessError, NoSuchMethodException to
            // NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
            // IncompatibleClassChangeError; the new error's cause is the original cause or else
            // the exception itself, and a cause that is already a LinkageError is returned
            // unchanged.
            if (!(thrown.getCause() instanceof LinkageError)) {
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

                (error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            } else {
                return (LinkageError) thrown.getCause();
            }
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is inferred as RuntimeException at each call, so callers can write throw
            // Linkage.pass(x) and the compiler sees a throw; no value is ever returned.
            throw (T) thrown;
        }
    }
}
