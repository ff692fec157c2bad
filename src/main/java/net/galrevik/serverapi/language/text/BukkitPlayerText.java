/*
 * Provides a PlayerText whose builder, append, conversion and resolve steps each run through a
 * method handle that is resolved once and then cached. A static initializer fills an int table,
 * then a string table, then a link-descriptor table, in that order, because each later table is
 * indexed through the earlier ones. Each private static helper owns a slot in Linkage.cells. On
 * first use it asks the bootstrap handle for a call site, stores the site or the error with
 * compare-and-set, and then invokes the site's target with exact types. replayId, level and result
 * chain these helpers.
 */
package net.galrevik.serverapi.language.text;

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

import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

public class BukkitPlayerText extends PlayerText {

    /**
     * Decoded strings. They serve as append arguments, as the separator that bootstrap splits
     * descriptors on, and as the source that initLinkDescriptors copies from.
     */
    private static String[] strings;
    /**
     * Small integers used for every array index and size in this class, so they must be filled
     * before initStrings or initLinkDescriptors runs.
     */
    private static int[] constants;

    /**
     * Indexed by the numeric call-site name that bootstrap parses; each entry splits into an owner
     * class, a member name, a type part and a fourth element whose length picks the handle kind.
     */
    private static String[] linkDescriptors;
    /**
     * Field types for accessor links, indexed by the number held in a descriptor's third element.
     */
    private static Class[] classes;

    static {
        // The order is required: strings and descriptors are indexed via constants, and
        // descriptors are copied out of strings.
        initConstants();
        initStrings();
        initLinkDescriptors();
    }


    /**
     * Gets a builder for this text from cell 2's site and passes it, with strings[constants[1]],
     * to cell 0's site; it returns this so calls can chain.
     */
    public BukkitPlayerText replayId() {
        StringBuilder sb = replayBuilder(this);
        sb = appendReplayId(sb, strings[constants[1]]);
        return this;
    }

    /**
     * Same shape as replayId but through cells 4 and 3, appending strings[constants[0]].
     */
    public BukkitPlayerText level() {
        StringBuilder sb = levelBuilder(this);
        sb = appendLevel(sb, strings[constants[0]]);
        return this;
    }

    /**
     * Converts the player through cell 5, gets a builder through cell 8, turns it into a String
     * through cell 7, and hands both to cell 6's site, whose return value is the result.
     */
    @Override
    public String result(APIPlayer player) {
        BukkitAPIPlayer apiPlayer = toBukkitPlayer(player);
        StringBuilder sb = resultBuilder(this);
        String finalString = toText(sb);
        return resolve(apiPlayer, finalString);
    }

    // Resolves an encoded link descriptor into a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {

            // The call-site name is a decimal index into linkDescriptors, so the name "2" selects
            // linkDescriptors[2]; a non-numeric name throws and lands in the catch below.
            String linkData = linkDescriptors[Integer.parseInt(name)];
            String[] elements = linkData.split(strings[constants[2]]);

            Class<?> linkOwner = Class.forName(elements[constants[0]]);
            String linkName = elements[constants[1]];
            MethodHandle handle = null;

            // The length of the fourth element, not its text, selects the handle. Since
            // constants[2] is 2 ("  ".length()), a length of 2 gives findVirtual, a shorter one
            // findStatic, and a longer one a field accessor.
            int linkType = elements[constants[3]].length();

            if (linkType <= constants[2]) {
                // For methods the third element is a JVM method descriptor, parsed with this
                // class's loader so that plugin types resolve.
                MethodType methodType = MethodType.fromMethodDescriptorString(elements[constants[2]], BukkitPlayerText.class.getClassLoader());
                if (linkType == constants[2]) {
                    handle = lookup.findVirtual(linkOwner, linkName, methodType);
                } else {
                    handle = lookup.findStatic(linkOwner, linkName, methodType);
                }
            } else {
                // For fields the third element is instead an index into classes that gives the
                // field's type.
                Class linkItemType = classes[Integer.parseInt(elements[constants[2]])];

                if (linkType == constants[3]) {
                    handle = lookup.findGetter(linkOwner, linkName, linkItemType);
                } else if (linkType == constants[4]) {
                    handle = lookup.findStaticGetter(linkOwner, linkName, linkItemType);
                } else if (linkType == constants[5]) {
                    handle = lookup.findSetter(linkOwner, linkName, linkItemType);
                } else {
                    handle = lookup.findStaticSetter(linkOwner, linkName, linkItemType);
                }
            }

            // A ConstantCallSite fixes its target, and the cached cell keeps the site, so each
            // descriptor is resolved only once.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // On any failure the trace is printed and null is returned; when called through
            // Linkage.site, null fails the CallSite check and ends up wrapped in a
            // BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the decoded UTF-8 plaintext, or null after printing the stack trace if any step
     * fails; initStrings stores the result without checking it.
     */
    private static String decryptDesTrimmed(String text, String key) {

        try {
            // Hash the key and trim it to the DES key length
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf cuts the digest to constants[8] bytes, and would zero-pad it if the
            // digest were shorter.
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, constants[8]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");

            // Get the DES cipher
            Cipher cipher = Cipher.getInstance("DES");

            // Decrypt the text
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)));

            // Return the decrypted text
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Follows the same flow as decryptDesTrimmed but uses the whole digest as key material, so the
     * digest length must suit the chosen cipher; any failure yields null.
     */
    private static String decryptDes(String text, String key) {

        try {
            // Hash the key to get the secret key
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(digestOfPassword, "");

            Cipher cipher = Cipher.getInstance("");

            // Decrypt the text
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)));

            // Return the decrypted text
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Base64-decodes the text into a UTF-8 string, then XORs each char with the key's chars in
     * turn, cycling through the key.
     */
    private static String decryptXor(String text, String key) {
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder builder = new StringBuilder();

        // The counter starts at constants[0] and wraps with a modulo. For a start s and key length
        // n, char i uses key[(s + i) % n]; with n = 3 and s = 0, the chars take k0, k1, k2, k0 and
        // so on.
        int length = constants[0];
        char[] keyChars = key.toCharArray();
        for (char c : text.toCharArray())
            builder.append((char) (c ^ keyChars[length++ % keyChars.length]));

        return String.valueOf(builder);
    }

    /**
     * Computes nine index values; constants[1] to constants[3] come from the string lengths 1, 2
     * and 3, and the rest come from XOR expressions.
     */
    private static void initConstants() {
        constants = new int[9];

        constants[0] = (0xb3 ^ 0xaa) & ~(0x80 ^ 0x99);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x55 ^ 0x51;
        constants[5] = 0x78 ^ 0x7d;
        constants[6] = 0x6f ^ 0x28 ^ (0xf6 ^ 0xb7);
        constants[7] = 0x62 ^ 0x65;
        constants[8] = 0x3a ^ 0x32;
    }

    /**
     * Sizes the table by constants[8] and fills the slots named by constants[0] through
     * constants[7], each with one of the three decoders; a failed DES decode leaves null in its
     * slot.
     */
    private static void initStrings() {
        strings = new String[constants[8]];

        strings[constants[0]] = decryptXor("",
                "");
        strings[constants[1]] = decryptDesTrimmed("",
                "");
        strings[constants[2]] = decryptXor("", "");
        strings[constants[3]] = decryptXor("",
                "");
        strings[constants[4]] = decryptXor("",
                "");
        strings[constants[5]] = decryptXor("",
                "");
        strings[constants[6]] = decryptXor("",
                "");
        strings[constants[7]] = decryptDes("",
                "");
    }

    /**
     * Copies five decoded strings into descriptor slots, and the slot a string lands in is the
     * numeric name bootstrap will later parse; classes is sized by constants[0].
     */
    private static void initLinkDescriptors() {
        linkDescriptors = new String[constants[5]];
        linkDescriptors[constants[2]] = strings[constants[3]];
        linkDescriptors[constants[0]] = strings[constants[4]];
        linkDescriptors[constants[1]] = strings[constants[5]];
        linkDescriptors[constants[4]] = strings[constants[6]];
        linkDescriptors[constants[3]] = strings[constants[7]];
        classes = new Class[constants[0]];
    }

    /**
     * A write-once record per call site that holds either the resolved object or the LinkageError
     * from resolving it, so a failure is rethrown on every later use rather than retried.
     */
    private static final class Linkage {
        /**
         * Nine cells: cell 1 holds the bootstrap handle, and each of the eight helpers below owns
         * one other fixed index.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

        final Object value;
        final LinkageError error;

        Linkage(Object v, LinkageError e) {
            value = v;
            error = e;
        }

        /**
         * compareAndSet writes only into an empty cell, so when threads race the first stored
         * record wins and every caller gets that same record back.
         */
        static Linkage keep(int i, Object v, LinkageError e) {
            cells.compareAndSet(i, null, new Linkage(v, e));
            return cells.get(i);
        }

        /**
         * Returns the stored value, or throws the stored error on every call if resolution failed.
         */
        Object get() {
            if (error == null)
                return value;
            else throw error;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals info[2], the requested MethodType. Errors pass through unchanged, and any other
         * throwable is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... info) {
            try {
                Object result = handle.invokeWithArguments(info);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                else if (!((CallSite) result).getTarget().type().equals(info[2]))
                    throw new WrongMethodTypeException();
                else return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle handle, Object... info) {
            try {
                if (handle.type().parameterCount() >= 2 && handle.type().parameterType(0) == MethodHandles.Lookup.class)
                    return MethodHandles.identity((Class<?>) info[2]).invoke(handle.invokeWithArguments(info));
                else throw new BootstrapMethodError();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A cause that is already a LinkageError is
         * reused. Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * map to their matching Error types, anything else becomes IncompatibleClassChangeError,
         * and the original cause is attached.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();

            LinkageError n = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException)
                n = new IllegalAccessError(e.getMessage());

            if (e instanceof NoSuchMethodException)
                n = new NoSuchMethodError(e.getMessage());

            if (e instanceof NoSuchFieldException)
                n = new NoSuchFieldError(e.getMessage());

            n.initCause(e.getCause() == null ? e : e.getCause());

            return n;
        }

        /**
         * Rethrows any Throwable without a checked declaration by casting to the erased type
         * parameter. The RuntimeException return type only lets callers write "throw pass(t)"; the
         * method never actually returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            //noinspection unchecked
            throw (T) e;
        }
    }

    /**
     * Caches in cell 1 a handle to a static method of this class with the bootstrap signature. A
     * lookup failure is stored as a LinkageError, and get rethrows it on this call and on later
     * ones.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandle handle = MethodHandles.lookup().findStatic(BukkitPlayerText.class, "", bootstrapType());
                linkage = Linkage.keep(1, handle, null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * (Lookup, String, MethodType) -> CallSite, which matches bootstrap's parameters and return
     * type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (StringBuilder, String) -> StringBuilder, shared by appendReplayId and appendLevel and
     * checked against each site's target by Linkage.site.
     */
    private static MethodType appendType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Resolves cell 0 on first use, then invokes its target with the builder and the string.
     */
    private static StringBuilder appendReplayId(StringBuilder p0, String p1) {

        // A null cell means the site is not resolved yet; racing threads may both resolve it, but
        // keep stores only one result.
        Linkage linkage = Linkage.cells.get(0);

        if (linkage == null) {
            try {
                Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType());
                linkage = Linkage.keep(0, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }

        try {
            // invokeExact needs the argument and return casts here to match appendType exactly,
            // and pass rethrows whatever the target throws without wrapping it.
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Uses cell 2 and builderType to turn a BukkitPlayerText into a StringBuilder.
     */
    private static StringBuilder replayBuilder(BukkitPlayerText p0) {

        Linkage linkage = Linkage.cells.get(2);

        if (linkage == null) {
            try {
                Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType());
                linkage = Linkage.keep(2, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * BukkitPlayerText -> StringBuilder, shared by the three builder helpers in cells 2, 4 and 8.
     */
    private static MethodType builderType() {
        Class<?>[] parameters = {BukkitPlayerText.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Same as appendReplayId but with its own cell 3, so the two append paths can bind to
     * different targets.
     */
    private static StringBuilder appendLevel(StringBuilder p0, String p1) {

        Linkage linkage = Linkage.cells.get(3);

        if (linkage == null) {
            try {
                Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType());
                linkage = Linkage.keep(3, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Builder helper for level(), cached in cell 4 with the same type as replayBuilder.
     */
    private static StringBuilder levelBuilder(BukkitPlayerText p0) {

        Linkage linkage = Linkage.cells.get(4);

        if (linkage == null) {
            try {
                Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType());
                linkage = Linkage.keep(4, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * Uses cell 5 to map an APIPlayer to the BukkitAPIPlayer that result passes on to resolve.
     */
    private static BukkitAPIPlayer toBukkitPlayer(APIPlayer p0) {

        Linkage linkage = Linkage.cells.get(5);

        if (linkage == null) {
            try {
                Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType());
                linkage = Linkage.keep(5, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }

        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    /**
     * APIPlayer -> BukkitAPIPlayer, so the site's target must return that subtype for invokeExact
     * to match.
     */
    private static MethodType playerType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Uses cell 6 with the player and the built string and returns the target's String unchanged.
     */
    private static String resolve(BukkitAPIPlayer p0, String p1) {

        Linkage linkage = Linkage.cells.get(6);

        if (linkage == null) {
            try {
                Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveType());
                linkage = Linkage.keep(6, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    private static MethodType resolveType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 7 to turn the finished builder into the String that result passes to resolve.
     */
    private static String toText(StringBuilder p0) {

        Linkage linkage = Linkage.cells.get(7);

        if (linkage == null) {
            try {
                Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toTextType());
                linkage = Linkage.keep(7, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    private static MethodType toTextType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Builder helper for result(), cached in cell 8; it gets its builder from this instance and
     * appends nothing itself.
     */
    private static StringBuilder resultBuilder(BukkitPlayerText p0) {

        Linkage linkage = Linkage.cells.get(8);

        if (linkage == null) {
            try {
                Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderType());
                linkage = Linkage.keep(8, site, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }
}
