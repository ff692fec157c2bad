/*
 * Registers a player on the forum. perform checks the stored email with a linked (String,
 * CharSequence) → boolean test against strings[0]. It then looks up the player's UUID through the
 * forum module and either reports an existing account, or registers one, runs a ForumReloadAction
 * and reports success. Nearly every call, field read and string operation goes through a private
 * static helper that links a ConstantCallSite on first use and caches it, or its LinkageError, in
 * one slot of Linkage.cells. The static initializer must build constants, then strings, then
 * linkSpecs and linkClasses, because each table indexes into the one before it.
 */
package net.galrevik.modules.forum.action;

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
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.forum.ForumModule;
import net.galrevik.modules.forum.api.NamelessAPI;
import net.galrevik.modules.forum.api.NamelessUser;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Implements IModuleAction through perform; equals, hashCode and toString work on the player and
 * email pair, and every one of them reads the fields through linked call sites rather than by
 * direct field access.
 */
public class ForumRegisterAction implements IModuleAction {


    /**
     * Index table read in place of most literal ints: entries 0 to 4 hold their own index, but
     * later entries do not (constants[5] is 59, constants[6] is 43, constants[10] is 8), so check
     * the entry before replacing any constants[n] with a literal.
     */
    private static int[] constants;
    /**
     * Thirty texts built by the three decrypt helpers. Entries 0 to 8 are used directly: a check
     * text, four message suffixes, three toString pieces and the linkSpec separator. Entries 9 to
     * 29 are copied into linkSpecs.
     */
    private static String[] strings;
    /**
     * Twenty-one member descriptions indexed by a call site's name; bootstrap splits each on
     * strings[8] into owner class, member name, descriptor or linkClasses index, and a kind marker
     * whose length picks the lookup.
     */
    private static String[] linkSpecs;
    /**
     * Field types for field-kind link specs: index 0 is String and index 1 is APIPlayer, picked by
     * the numeric third part of a spec.
     */
    private static Class[] linkClasses;

    static {
        // Order matters: initStrings sizes its array from constants[32] and initLinkSpecs reads
        // strings, so calling either before its predecessor hits a null array and class
        // initialization fails with ExceptionInInitializerError.
        initConstants();
        initStrings();
        initLinkSpecs();
    }
    /**
     * Player this action works on; read back through linked sites rather than directly, and
     * compared in equals and folded into hashCode.
     */
    public final APIPlayer apiPlayer;
    /**
     * Email passed to the registration call and checked first in perform; equals and hashCode both
     * accept a null value here.
     */
    public final String email;

    /**
     * Stores both references as given; no argument is checked or validated at construction.
     */
    public ForumRegisterAction(APIPlayer apiPlayer, String email) {
        this.apiPlayer = apiPlayer;
        this.email = email;
    }

    /**
     * Returns the email through the linked site in cell 66 rather than the field, so a link
     * failure there surfaces as a LinkageError from this getter.
     */
    public String getEmail()
    {
        return getEmailOf5(this);
    }

    /**
     * Returns the player through the linked site in cell 65; like getEmail, it can throw whatever
     * LinkageError that cell has cached.
     */
    public APIPlayer getApiPlayer()
    {
        return getPlayerOf17(this);
    }

    /**
     * Each path ends in one chat message built as the player's name followed by a fixed suffix:
     * strings[1] when the email check fails, strings[2] when the user already counts as
     * registered, strings[3] after registering and reloading, and strings[4] when any Exception
     * escapes the try. LinkageError and other Errors are not caught, so a link failure leaves
     * perform without sending any message.
     */
    @Override
    public void perform()
    {
        // A failed check ends the action before the forum module is touched, so no lookup or
        // registration happens for a rejected email.
        if (!containsText(getEmailOfAction(this), strings[constants[0]]))
        {
            // Nesting sets the order: appendText2 adds the player's name to an empty builder
            // first, then appendText adds strings[1] after it.
            sendMessage(getPlayerOf(this),
                    toText(appendText(appendText2(new StringBuilder(), getNameOf(getApiPlayerOf(this))), strings[constants[1]])));
            return;
        }
        NamelessUser user;
        try
        {
            // The forum module comes from an argument-less static site and goes, with the player's
            // UUID, into the user lookup; an exception from either lands in the catch below.
            user = findNamelessUser(getForumModule(), getUuidOf(getPlayerOf2(this)));
            // Only a true result from the linked check on the returned user stops the action here;
            // the returned user reaches that check with no null test in between.
            if (isRegistered(user)) {
                sendMessage2(getPlayerOf3(this),
                        toText2(appendText3(appendText4(new StringBuilder(), getNameOf2(getPlayerOf4(this))), strings[constants[2]])));
                return;
            }
            // Registration gets the module's API object, the player's name, this email and the
            // UUID; the Optional it returns is not inspected, so only the absence of an exception
            // counts as success.
            registerUser(getNamelessApi(getForumModule2()), getNameOf3(getPlayerOf5(this)), getEmailOfAction2(this), getUuidOf2(getPlayerOf6(this)));
            // The second constructor argument is constants[1] != 0, which is true because
            // constants[1] holds 1.
            ForumReloadAction reloadAction = new ForumReloadAction(getPlayerOf7(this),
                    constants[1] != 0);
            // The reload runs before the success message, so a reload that throws is reported with
            // strings[4] rather than strings[3], even though registration already went through.
            performReload(reloadAction);
            sendMessage3(getPlayerOf8(this),
                    toText3(appendText5(appendText6(new StringBuilder(), getNameOf4(getPlayerOf9(this))), strings[constants[3]])));
        }
        catch (Exception e)
        {
            // The catch fetches the player and name again through its own sites (cells 40, 44 and
            // 45), so an exception raised while building this message propagates out of perform.
            sendMessage4(getPlayerOf10(this),
                    toText4(appendText7(appendText8(new StringBuilder(), getNameOf5(getPlayerOf11(this))), strings[constants[4]])));
        }

    }

    /**
     * Accepts any ForumRegisterAction, subclasses included; equals passes other and this to a
     * linked (ForumRegisterAction, Object) → boolean site in that order.
     */
    public boolean canEqual(Object other) {
        return other instanceof ForumRegisterAction;
    }

    /**
     * Folds the player, then the email, into a running value with multiplier 59, using 43 for
     * null. With both null: 1*59+43 = 102, then 102*59+43 = 6061. Products wrap around in int
     * arithmetic without error.
     */
    @Override
    public int hashCode() {
        final int PRIME = constants[5];
        int result = constants[1];
        final Object $apiPlayer = getPlayerOf12(this);
        // The player's hash comes from the linked (Object) → int site in cell 47, which is reached
        // only with a non-null value.
        result = result * PRIME + ($apiPlayer == null ? constants[6] : hashOf($apiPlayer));
        final Object $email = getEmailOf(this);
        result = result * PRIME + ($email == null ? constants[6] : hashOf2($email));
        return result;
    }

    /**
     * Compares the player, then the email, null-aware: two nulls match, one null fails, and
     * otherwise a linked (Object, Object) → boolean site decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ForumRegisterAction)) {
            return false;
        }
        final ForumRegisterAction other = (ForumRegisterAction) o;
        // Arguments run other then this, the reverse of the outer call, so the check is made from
        // the other object's side.
        if (!canEqualOf(other, this)) {
            return false;
        }
        final Object this$apiPlayer = getPlayerOf13(this);
        final Object other$apiPlayer = getPlayerOf14(other);
        // A null player on this side needs a null on the other side; the linked comparison only
        // ever gets a non-null first argument.
        if (this$apiPlayer == null ? other$apiPlayer != null : !objectsEqual(this$apiPlayer, other$apiPlayer)) {
            return false;
        }
        final Object this$email = getEmailOf2(this);
        final Object other$email = getEmailOf3(other);
        // The email is compared the same way through a separate site in cell 56, so the player and
        // email checks link independently.
        if (this$email == null ? other$email != null : !objectsEqual2(this$email, other$email)) {
            return false;
        }
        return true;
    }

    /**
     * Result is strings[5], the player, strings[6], the email and strings[7], in that order; the
     * innermost append runs first, so read the nested calls from the inside out to get the output
     * order.
     */
    @Override
    public String toString() {
        return toText5(appendText9(appendText10(appendText11(appendObject(appendText12(new StringBuilder(), strings[constants[7]]),
                getPlayerOf16(this)), strings[constants[8]]), getEmailOf4(this)), strings[constants[9]]));
    }


    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each char with the key
     * char at position index modulo key length, starting at index 0. With a two-char key the third
     * data char reuses key char 0; for example 0x41 XOR 0x03 gives 0x42. The key must be non-empty
     * whenever the decoded text is non-empty, because the modulo divides by its length. Nothing is
     * caught, so malformed Base64 throws IllegalArgumentException to the caller.
     */
    private static String decryptXor(String encryptedData, String encryptionKey) {
        encryptedData = new String(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder decryptedData = new StringBuilder();
        int keyIndex = constants[0];
        for (char ch : encryptedData.toCharArray()) {
            int keyChar = encryptionKey.toCharArray()[keyIndex % encryptionKey.toCharArray().length];
            // XOR with the same key char is its own inverse: 0x42 XOR 0x03 gives 0x41 back, so
            // this routine both encodes and decodes.
            int decryptedChar = ch ^ keyChar;
            decryptedData.append((char) decryptedChar);
            keyIndex++;
        }

        return String.valueOf(decryptedData);
    }



    /**
     * Derives a DES key by hashing the key text and keeping the first constants[10] = 8 bytes of
     * the digest, then decrypts the Base64-decoded input with mode constants[2], the value of
     * Cipher.DECRYPT_MODE. Any failure prints a stack trace and yields null, so callers get null
     * instead of an exception.
     */
    private static String decryptDes(String encryptedData, String encryptionKey) {
        try {
            // Arrays.copyOf cuts the digest to eight bytes, the key length DES takes.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(encryptionKey.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], key);

            byte[] decodedData = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedData = cipher.doFinal(decodedData);

            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Uses the whole digest of the key text as the secret key, without truncation, and decrypts
     * the Base64-decoded input in decrypt mode; like decryptDes it prints and returns null on any
     * exception, which leaves a null entry in strings.
     */
    private static String decryptCipher(String encryptedData, String encryptionKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKey);

            byte[] decodedData = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedData = cipher.doFinal(decodedData);

            return new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    

    /**
     * Fills 33 entries once at class load: the values 0 through 30 each appear exactly once, in
     * index order only up to entry 4, plus 59 and 43, which hashCode uses as multiplier and null
     * hash.
     */
    private static void initConstants() {
        constants = new int[33];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 59;
        constants[6] = 43;
        constants[7] = 5;
        constants[8] = 6;
        constants[9] = 7;
        constants[10] = 8;
        constants[11] = 21;
        constants[12] = 9;
        constants[13] = 10;
        constants[14] = 13;
        constants[15] = 11;
        constants[16] = 12;
        constants[17] = 14;
        constants[18] = 15;
        constants[19] = 16;
        constants[20] = 17;
        constants[21] = 20;
        constants[22] = 18;
        constants[23] = 19;
        constants[24] = 22;
        constants[25] = 23;
        constants[26] = 24;
        constants[27] = 25;
        constants[28] = 26;
        constants[29] = 27;
        constants[30] = 28;
        constants[31] = 29;
        constants[32] = 30;
    }

    /**
     * Creates 30 slots (constants[32]) and fills indices 0 through 29 exactly once each, in an
     * order scrambled through constants. A failing decryptDes or decryptCipher leaves null in its
     * slot, while an exception from decryptXor propagates and stops class initialization.
     */
    private static void initStrings() {
        strings = new String[constants[32]];
        strings[constants[0]] = decryptCipher("", "");
        strings[constants[1]] = decryptXor("", "");
        strings[constants[2]] = decryptXor("", "");
        strings[constants[3]] = decryptXor("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[8]] = decryptDes("", "");
        strings[constants[9]] = decryptXor("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[12]] = decryptCipher("", "");
        strings[constants[13]] = decryptDes("", "");
        strings[constants[15]] = decryptCipher("", "");
        strings[constants[16]] = decryptCipher("", "");
        strings[constants[14]] = decryptCipher("", "");
        strings[constants[17]] = decryptDes("", "");
        strings[constants[18]] = decryptXor("", "");
        strings[constants[19]] = decryptDes("", "");
        strings[constants[20]] = decryptCipher("", "");
        strings[constants[22]] = decryptDes("", "");
        strings[constants[23]] = decryptCipher("", "");
        strings[constants[21]] = decryptDes("", "");
        strings[constants[11]] = decryptCipher("", "");
        strings[constants[24]] = decryptDes("", "");
        strings[constants[25]] = decryptDes("", "");
        strings[constants[26]] = decryptXor("", "");
        strings[constants[27]] = decryptXor("", "");
        strings[constants[28]] = decryptCipher("", "");
        strings[constants[29]] = decryptCipher("", "");
        strings[constants[30]] = decryptDes("", "");
        strings[constants[31]] = decryptCipher("", "");
    }

    /**
     * Copies strings 9 through 29 into the 21 linkSpecs slots, each slot filled once in permuted
     * order: linkSpecs[7] takes strings[9] and linkSpecs[0] takes strings[27]. A null copied here
     * makes bootstrap throw NullPointerException when it splits that spec, which it catches and
     * turns into a null return.
     */
    private static void initLinkSpecs() {
        linkSpecs = new String[constants[11]];
        linkSpecs[constants[9]] = strings[constants[12]];
        linkSpecs[constants[13]] = strings[constants[13]];
        linkSpecs[constants[14]] = strings[constants[15]];
        linkSpecs[constants[10]] = strings[constants[16]];
        linkSpecs[constants[8]] = strings[constants[14]];
        linkSpecs[constants[4]] = strings[constants[17]];
        linkSpecs[constants[1]] = strings[constants[18]];
        linkSpecs[constants[3]] = strings[constants[19]];
        linkSpecs[constants[20]] = strings[constants[20]];
        linkSpecs[constants[21]] = strings[constants[22]];
        linkSpecs[constants[7]] = strings[constants[23]];
        linkSpecs[constants[17]] = strings[constants[21]];
        linkSpecs[constants[19]] = strings[constants[11]];
        linkSpecs[constants[12]] = strings[constants[24]];
        linkSpecs[constants[16]] = strings[constants[25]];
        linkSpecs[constants[18]] = strings[constants[26]];
        linkSpecs[constants[15]] = strings[constants[27]];
        linkSpecs[constants[2]] = strings[constants[28]];
        linkSpecs[constants[0]] = strings[constants[29]];
        linkSpecs[constants[22]] = strings[constants[30]];
        linkSpecs[constants[23]] = strings[constants[31]];

        // Only two field types exist, so a field-kind spec must give 0 or 1 in its third part; any
        // other number throws inside bootstrap and ends in its null return.
        linkClasses = new Class[constants[2]];
        linkClasses[constants[0]] = String.class;
        linkClasses[constants[1]] = APIPlayer.class;
    }


    // Holds the linked call site, or the linkage error, of each call site cell.
    private static final class Linkage {
        /**
         * One slot per helper: 67 slots for cells 0 to 66, each index used by exactly one helper
         * method below. Slots start null and are written once, so a linked site is reused for the
         * life of the class and never relinked; a new helper needs a fresh index and a larger
         * array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(67);
        /**
         * Every instance built in this class has exactly one of value and error non-null, and get
         * relies on that to pick between returning and throwing.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only writes into an empty slot. When two threads link the same cell at
         * once, the first result stored wins, both threads return it, and the loser's CallSite or
         * error is dropped.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every call, so a site that failed to link keeps failing
         * the same way rather than trying again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and requires a CallSite whose target
         * type equals the requested type, arguments[2]; that check lets each helper call
         * invokeExact later without a WrongMethodTypeException. A null result, which bootstrap
         * returns after a caught failure, fails the instanceof test and ends up as
         * BootstrapMethodError.
         */
        static Object createSite(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors pass through unwrapped; helpers catch only LinkageError, so an Error of
                // another kind, such as OutOfMemoryError, is not cached and the next call tries
                // linking again.
                throw error;
            }
            catch (Throwable thrown) {
                // Any other Throwable is wrapped in BootstrapMethodError, itself a LinkageError,
                // so the helpers' catch clause sees it and caches it.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object createConstant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < constants[2] || bootstrap.type().parameterType(constants[0]) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to a matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type, and
         * IncompatibleClassChangeError for anything else. An exception that already wraps a
         * LinkageError yields that cause unchanged.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the exception's own cause when present, otherwise the
            // exception itself, so the root failure stays reachable from the stack trace.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * Throws its argument unchanged without declaring checked exceptions: at each call site T
         * is inferred as RuntimeException, so the compiler accepts it, while at run time the JVM
         * throws whatever Throwable the target raised. It never returns; the RuntimeException
         * return type only lets callers write throw Linkage.pass(...) to end the method.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }


    // Resolves the member described by the link spec whose index is the site name.
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String siteName, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // Any exception while parsing, loading or looking up is printed and becomes a null return,
        // which createSite then rejects as not being a CallSite; the declared checked exceptions
        // therefore never leave this method.
        try {
            // The site name must be a decimal index below 21; anything else throws inside the try
            // and ends in the null return.
            final String linkSpec = linkSpecs[Integer.parseInt(siteName)];
            // String.split treats strings[8] as a regular expression, so the separator is matched
            // by regex rules rather than literally.
            final String[] split = linkSpec.split(strings[constants[10]]);
            // Class.forName loads the owner through this class's defining loader and initializes
            // it if it has not been initialized yet.
            final Class<?> owner = Class.forName(split[constants[0]]);
            final String memberName = split[constants[1]];
            MethodHandle methodHandle = null;
            // the length of the fourth part selects the kind of member
            final int kind = split[constants[3]].length();
            // Marker lengths 0 to 2 mean a method whose third part is a JVM descriptor: length 2
            // gives findVirtual, so the handle takes the receiver as its first parameter, while
            // lengths 0 and 1 give findStatic.
            if (kind <= constants[2]) {
                // The descriptor is resolved against ForumRegisterAction's class loader, so every
                // type it names must be visible from that loader.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[constants[2]], ForumRegisterAction.class.getClassLoader());
                if (kind == constants[2]) {
                    // Lookups use the caller passed in by the helpers, which is
                    // MethodHandles.lookup() of this class, so members private to
                    // ForumRegisterAction are reachable too.
                    methodHandle = caller.findVirtual(owner, memberName, descriptor);
                }
                else {
                    methodHandle = caller.findStatic(owner, memberName, descriptor);
                }
            }
            else {
                // Field kinds take their type from linkClasses by the numeric third part. Marker
                // lengths 3, 4 and 5 give an instance getter, a static getter and an instance
                // setter, and any longer marker a static setter. For example, third part 1 with a
                // four-character marker yields a static getter of type APIPlayer.
                final Class fieldType = linkClasses[Integer.parseInt(split[constants[2]])];
                if (kind == constants[3]) {
                    methodHandle = caller.findGetter(owner, memberName, fieldType);
                }
                else if (kind == constants[4]) {
                    methodHandle = caller.findStaticGetter(owner, memberName, fieldType);
                }
                else if (kind == constants[7]) {
                    methodHandle = caller.findSetter(owner, memberName, fieldType);
                }
                else {
                    methodHandle = caller.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite fixes its target permanently, which matches the one-time caching
            // in Linkage.cells.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Every helper below follows this pattern: read its cell, link through createSite on first
     * use, store the site or the LinkageError with keep, then invokeExact the site's target.
     * invokeExact needs the call's argument and cast types to match the site type exactly, here
     * (String, CharSequence) → boolean; widening the cast or changing a parameter type would throw
     * WrongMethodTypeException at run time.
     */
    private static boolean containsText(final String parent, final CharSequence part) {
        Linkage linkage = Linkage.cells.get(0);
        // The unlocked null check can let two threads link the same cell together; keep makes both
        // use whichever result was stored first.
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            }
            catch (LinkageError linkageError) {
                // A linking failure is cached, so later calls rethrow the same LinkageError from
                // get() without running the bootstrap again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // The boolean comes straight from the linked target, and any Throwable the target
            // throws goes through pass unchanged.
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(parent, part);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds a MethodHandle to a static method of this class with bootstrapType, not a
     * CallSite, and every other helper fetches it on first link. If that lookup failed, get()
     * rethrows the stored LinkageError inside the caller's try, whose catch then caches the same
     * error in the caller's own cell as well.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ForumRegisterAction.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // ReflectiveOperationException is checked, so failure turns it into a LinkageError
                // that get() can rethrow without any throws clause.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // The cast holds because cell 1 only ever stores a MethodHandle value or an error.
        return (MethodHandle)linkage.get();
    }

    /**
     * Matches the (Lookup, String, MethodType) → CallSite signature of bootstrap, the argument
     * shape that createSite invokes the handle with.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Site type for cell 0: a String and a CharSequence in, primitive boolean out; Boolean.TYPE is
     * boolean.class, not the wrapper class.
     */
    private static MethodType siteType1() {
        return MethodType.methodType(Boolean.TYPE, String.class, CharSequence.class);
    }

    /**
     * Cell 2, site type (ForumRegisterAction) → String; perform's opening check reads the email
     * through here.
     */
    private static String getEmailOfAction(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by all seven helpers that take a ForumRegisterAction and return a String (cells 2,
     * 27, 48, 54, 55, 64 and 66), each linking its own site.
     */
    private static MethodType siteType2() {
        return MethodType.methodType(String.class, ForumRegisterAction.class);
    }

    /**
     * Cell 3, type (APIPlayer, String) → void; invokeExact is written as a plain statement with no
     * cast, which is what a void target type requires.
     */
    private static void sendMessage(final APIPlayer apiPlayer, final String string) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Void.TYPE is the primitive void class; cells 3, 15, 32 and 39 use this type for the four
     * messages perform can send.
     */
    private static MethodType siteType3() {
        return MethodType.methodType(Void.TYPE, APIPlayer.class, String.class);
    }

    /**
     * Cell 4 gives the recipient of the rejected-email message, while the name in that message is
     * read through cells 9 and 8.
     */
    private static APIPlayer getPlayerOf(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Seventeen cells share this type; each links its own site even though the types are
     * identical.
     */
    private static MethodType siteType4() {
        return MethodType.methodType(APIPlayer.class, ForumRegisterAction.class);
    }

    /**
     * Cell 5, (StringBuilder) → String; turns the finished builder for the rejected-email message
     * into the text that sendMessage receives.
     */
    private static String toText(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 5, 17, 34, 41 and 57, one for each message or toString result that ends a
     * builder chain.
     */
    private static MethodType siteType5() {
        return MethodType.methodType(String.class, StringBuilder.class);
    }

    /**
     * Cell 6 appends strings[1]; it returns the builder so the calls can nest, and runs after cell
     * 7 has added the player name.
     */
    private static StringBuilder appendText(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by twelve append helpers (cells 6, 7, 18, 19, 35, 36, 42, 43, 58, 59, 60 and 62); any
     * String argument, name or suffix, matches it.
     */
    private static MethodType siteType6() {
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class);
    }

    /**
     * Cell 7 has the same type as cell 6 but is a separate site, so a link failure in one does not
     * stop the other from linking.
     */
    private static StringBuilder appendText2(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, (APIPlayer) → String; supplies the leading name of the rejected-email message.
     */
    private static String getNameOf(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 8, 20, 25, 37 and 44, the places that read a player's name.
     */
    private static MethodType siteType7() {
        return MethodType.methodType(String.class, APIPlayer.class);
    }

    /**
     * Cell 9 reuses siteType4 but links apart from cell 4, even though both receive the same
     * action.
     */
    private static APIPlayer getApiPlayerOf(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10, (ForumModule, UUID) → NamelessUser; its result goes to the check in cell 14 with no
     * null test in between.
     */
    private static NamelessUser findNamelessUser(final ForumModule forumModule, final UUID uuid) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (NamelessUser)((CallSite)linkage.get()).getTarget().invokeExact(forumModule, uuid);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Parameter order is module, then UUID, matching the order perform passes them in.
     */
    private static MethodType siteType8() {
        return MethodType.methodType(NamelessUser.class, ForumModule.class, UUID.class);
    }

    /**
     * Cell 11 takes no arguments, so its linked target has to be a static method or static getter
     * with no parameters; invokeExact is called with an empty argument list.
     */
    private static ForumModule getForumModule() {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (ForumModule)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with cell 24, which fetches the module again for the registration call.
     */
    private static MethodType siteType9() {
        return MethodType.methodType(ForumModule.class);
    }

    /**
     * Cell 12 gives the UUID used as the lookup key; cell 28 links the same type separately for
     * the registration call.
     */
    private static UUID getUuidOf(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A single APIPlayer in and a UUID out; both UUID helpers use it.
     */
    private static MethodType siteType10() {
        return MethodType.methodType(UUID.class, APIPlayer.class);
    }

    /**
     * Cell 13 supplies the player whose UUID keys the lookup in cell 10.
     */
    private static APIPlayer getPlayerOf2(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, (NamelessUser) → boolean; a true result ends perform with the strings[2] message.
     */
    private static boolean isRegistered(final NamelessUser namelessUser) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(namelessUser);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Primitive boolean result, so the helper casts to boolean rather than Boolean for invokeExact
     * to match.
     */
    private static MethodType siteType11() {
        return MethodType.methodType(Boolean.TYPE, NamelessUser.class);
    }

    /**
     * Cell 15 sends the already-registered message; it is linked apart from the other three send
     * sites.
     */
    private static void sendMessage2(final APIPlayer apiPlayer, final String string) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16 gives the recipient of the already-registered message.
     */
    private static APIPlayer getPlayerOf3(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17 turns the already-registered builder into its final text.
     */
    private static String toText2(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18 appends strings[2] after the name added by cell 19.
     */
    private static StringBuilder appendText3(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19 puts the player name at the start of the already-registered message.
     */
    private static StringBuilder appendText4(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20 reads the name used in the already-registered message, taken from the player that
     * cell 21 supplies.
     */
    private static String getNameOf2(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21 supplies the player whose name starts the already-registered message.
     */
    private static APIPlayer getPlayerOf4(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22, (NamelessAPI, String, String, UUID) → Optional; the cast must stay the raw Optional
     * class, because invokeExact compares the erased return type.
     */
    private static Optional registerUser(final NamelessAPI namelessAPI, final String name, final String email, final UUID uuid) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (Optional)((CallSite)linkage.get()).getTarget().invokeExact(namelessAPI, name, email, uuid);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Name and email are both String here, so swapping them at the call in perform would still
     * type-check and link; only the argument order keeps them apart.
     */
    private static MethodType siteType12() {
        return MethodType.methodType(Optional.class, NamelessAPI.class, String.class, String.class, UUID.class);
    }

    /**
     * Cell 23 fetches the API object from the module that cell 24 returns.
     */
    private static NamelessAPI getNamelessApi(final ForumModule forumModule) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (NamelessAPI)((CallSite)linkage.get()).getTarget().invokeExact(forumModule);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One ForumModule in and a NamelessAPI out; only cell 23 uses it.
     */
    private static MethodType siteType13() {
        return MethodType.methodType(NamelessAPI.class, ForumModule.class);
    }

    /**
     * Cell 24 links its own copy of the no-argument module site, separate from cell 11.
     */
    private static ForumModule getForumModule2() {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (ForumModule)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25 reads the name passed as the second registration argument.
     */
    private static String getNameOf3(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26 supplies the player whose name is registered.
     */
    private static APIPlayer getPlayerOf5(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27 reads the email passed as the third registration argument.
     */
    private static String getEmailOfAction2(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28 gives the UUID passed as the last registration argument.
     */
    private static UUID getUuidOf2(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29 supplies the player whose UUID is registered.
     */
    private static APIPlayer getPlayerOf6(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30 supplies the player handed to the ForumReloadAction constructor.
     */
    private static APIPlayer getPlayerOf7(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31, (ForumReloadAction) → void; anything it throws lands in perform's catch and
     * produces the strings[4] message.
     */
    private static void performReload(final ForumReloadAction forumReloadAction) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(forumReloadAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Only cell 31 uses this type.
     */
    private static MethodType siteType14() {
        return MethodType.methodType(Void.TYPE, ForumReloadAction.class);
    }

    /**
     * Cell 32 sends the success message, reached only after registration and reload both returned.
     */
    private static void sendMessage3(final APIPlayer apiPlayer, final String string) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33 gives the recipient of the success message.
     */
    private static APIPlayer getPlayerOf8(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34 turns the success builder into its final text.
     */
    private static String toText3(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35 appends strings[3] after the name.
     */
    private static StringBuilder appendText5(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36 puts the player name at the start of the success message.
     */
    private static StringBuilder appendText6(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37 reads the name used in the success message.
     */
    private static String getNameOf4(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(37, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38 supplies the player whose name starts the success message.
     */
    private static APIPlayer getPlayerOf9(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(38, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39 sends the message from perform's catch; an exception thrown here is not caught
     * again.
     */
    private static void sendMessage4(final APIPlayer apiPlayer, final String string) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(39, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40 gives the recipient of the failure message.
     */
    private static APIPlayer getPlayerOf10(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(40, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41 turns the failure builder into its final text.
     */
    private static String toText4(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(41, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42 appends strings[4] after the name.
     */
    private static StringBuilder appendText7(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(42, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43 puts the player name at the start of the failure message.
     */
    private static StringBuilder appendText8(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(43, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44 reads the name used in the failure message.
     */
    private static String getNameOf5(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(44, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45 supplies the player whose name starts the failure message.
     */
    private static APIPlayer getPlayerOf11(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(45, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46 gives the player that hashCode folds in first.
     */
    private static APIPlayer getPlayerOf12(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(46, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47, (Object) → int; hashCode only calls it with a non-null player, as nulls take
     * constants[6] instead.
     */
    private static int hashOf(final Object obj) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(47, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Primitive int result, shared by the two hash sites, cells 47 and 49.
     */
    private static MethodType siteType15() {
        return MethodType.methodType(Integer.TYPE, Object.class);
    }

    /**
     * Cell 48 gives the email that hashCode folds in second.
     */
    private static String getEmailOf(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(48, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49 hashes a non-null email; it links separately from the player hash in cell 47.
     */
    private static int hashOf2(final Object obj) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(49, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50, (ForumRegisterAction, Object) → boolean; equals passes the other action first and
     * this second.
     */
    private static boolean canEqualOf(final ForumRegisterAction forumRegisterAction, final Object other) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(50, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction, other);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The first parameter is ForumRegisterAction, so equals has to cast other before calling this
     * site.
     */
    private static MethodType siteType16() {
        return MethodType.methodType(Boolean.TYPE, ForumRegisterAction.class, Object.class);
    }

    /**
     * Cell 51 gives this side's player in equals.
     */
    private static APIPlayer getPlayerOf13(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(51, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52 gives the other side's player in equals.
     */
    private static APIPlayer getPlayerOf14(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(52, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53 compares the players; equals reaches it only with a non-null first argument.
     */
    private static boolean objectsEqual(final Object first, final Object second) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(53, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two Object parameters and a boolean result, shared by the player and email comparisons in
     * cells 53 and 56.
     */
    private static MethodType siteType17() {
        return MethodType.methodType(Boolean.TYPE, Object.class, Object.class);
    }

    /**
     * Cell 54 gives this side's email in equals.
     */
    private static String getEmailOf2(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(54, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55 gives the other side's email in equals.
     */
    private static String getEmailOf3(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(55, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56 compares the emails, again with a non-null first argument.
     */
    private static boolean objectsEqual2(final Object first, final Object second) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(56, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57 turns the toString builder into the returned text.
     */
    private static String toText5(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(57, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58 appends strings[7] at the very end of toString.
     */
    private static StringBuilder appendText9(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(58, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59 appends the email after strings[6].
     */
    private static StringBuilder appendText10(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(59, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60 appends strings[6] between the player and the email.
     */
    private static StringBuilder appendText11(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(60, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(60, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61 is the only append taking Object: the player is passed as Object, so the helper's
     * parameter type already matches the site type exactly.
     */
    private static StringBuilder appendObject(final StringBuilder sb, final Object value) {
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(61, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(61, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * StringBuilder and Object in, StringBuilder out; only cell 61 uses it.
     */
    private static MethodType siteType18() {
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, Object.class);
    }

    /**
     * Cell 62 appends strings[5] to the empty builder, so it starts the toString output.
     */
    private static StringBuilder appendText12(final StringBuilder sb, final String string) {
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(62, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(62, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, string);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63 supplies the player printed by toString.
     */
    private static APIPlayer getPlayerOf16(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(63, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(63, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64 supplies the email printed by toString.
     */
    private static String getEmailOf4(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(64, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(64, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65 backs getApiPlayer.
     */
    private static APIPlayer getPlayerOf17(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(65, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(65, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66, the last slot in Linkage.cells, backs getEmail.
     */
    private static String getEmailOf5(final ForumRegisterAction forumRegisterAction) {
        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(66, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(66, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(forumRegisterAction);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
