/*
 * Holds a settings record for the Discord module and converts it to and from a BSON Document, with
 * each public getter, setter and Document call routed through method handles linked at run time.
 * Class initialization fills an index table, decodes the string table from Base64 through XOR or
 * DES, then builds the member descriptors and the small type table that the bootstrap method
 * reads. Each private static accessor owns one cell of Linkage.cells. On first use it asks
 * bootstrap, through bootstrapHandle, for a ConstantCallSite and caches that result or the
 * LinkageError it raised, and later calls reuse the cell. The public methods, createDocument,
 * readFromDocument and the constructor delegate to these accessors, so initConstants, initStrings
 * and initNames must all finish first, which the static block ensures.
 */
package net.galrevik.modules.discord.utils;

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

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

public class DiscordSettings extends DocumentCommon<Document> {

    /**
     * Plain lookup into the decoded string table, used by initNames and by bootstrap to fetch the
     * descriptor separator, so both depend on initStrings having run; an index outside 0 to 75
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String stringAt(int index) {
        return strings[index];
    }

    /**
     * Decoded text table of 76 slots: slot 0 feeds the constructor, 1 to 17 are the keys
     * readFromDocument reads, 18 to 33 the keys createDocument writes, 34 the separator bootstrap
     * splits on, and 35 to 75 the descriptors copied into names. A slot stays null when its DES
     * decoding failed.
     */
    private static String[] strings;
    
    /**
     * Forty-one descriptors indexed by the integer form of a call-site name; bootstrap splits each
     * one into class name, member name, descriptor or type index, and a kind marker.
     */
    private static String[] names;
    
    /**
     * Written once by initConstants before anything else in the static block; every size and index
     * used in the rest of initialization is read from here.
     */
    private static int[] constants;
    
    /**
     * Field types for getter and setter descriptors, in the order String, boolean, Document; the
     * third part of such a descriptor is parsed as an index into this array.
     */
    private static Class<?>[] types;
    
    // Index table used for every array access in this class
    private static void initConstants() {
        // Size 77 so that constants[76] can serve as the length of strings. Entries 35 to 41 form
        // a rotation and every other entry maps its index to itself: constants[36] to
        // constants[41] hold 35 to 40, and constants[35] holds 41.
        constants = new int[77];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 9;
        constants[10] = 10;
        constants[11] = 11;
        constants[12] = 12;
        constants[13] = 13;
        constants[14] = 14;
        constants[15] = 15;
        constants[16] = 16;
        constants[17] = 17;
        constants[18] = 18;
        constants[19] = 19;
        constants[20] = 20;
        constants[21] = 21;
        constants[22] = 22;
        constants[23] = 23;
        constants[24] = 24;
        constants[25] = 25;
        constants[26] = 26;
        constants[27] = 27;
        constants[28] = 28;
        constants[29] = 29;
        constants[30] = 30;
        constants[31] = 31;
        constants[32] = 32;
        constants[33] = 33;
        constants[34] = 34;
        // Start of the rotated block, so a write through constants[36] lands in slot 35 and each
        // index up to 41 lands one slot lower.
        constants[36] = 35;
        constants[37] = 36;
        constants[38] = 37;
        constants[39] = 38;
        constants[40] = 39;
        constants[41] = 40;
        // The single entry that points forward: constants[35] is 41, which also serves as the
        // length of names and as the index of the descriptor in strings slot 41.
        constants[35] = 41;
        constants[42] = 42;
        constants[43] = 43;
        constants[44] = 44;
        constants[45] = 45;
        constants[46] = 46;
        constants[47] = 47;
        constants[48] = 48;
        constants[49] = 49;
        constants[50] = 50;
        constants[51] = 51;
        constants[52] = 52;
        constants[53] = 53;
        constants[54] = 54;
        constants[55] = 55;
        constants[56] = 56;
        constants[57] = 57;
        constants[58] = 58;
        constants[59] = 59;
        constants[60] = 60;
        constants[61] = 61;
        constants[62] = 62;
        constants[63] = 63;
        constants[64] = 64;
        constants[65] = 65;
        constants[66] = 66;
        constants[67] = 67;
        constants[68] = 68;
        constants[69] = 69;
        constants[70] = 70;
        constants[71] = 71;
        constants[72] = 72;
        constants[73] = 73;
        constants[74] = 74;
        constants[75] = 75;
        constants[76] = 76;
    }
    
    static {
        // Order matters: initStrings and initNames index through constants, and initNames copies
        // from strings, so running them in another order would index a null array and abort class
        // initialization.
        initConstants();
        initStrings();
        initNames();
    }
    
    private static void initStrings() {
        // constants[76] is 76, so slots run 0 to 75; the statements below write each slot once,
        // with the rotated indexes covering slots 35 to 41.
        strings = new String[constants[76]];
        // Every entry passes encoded text then a key to one of three decoders; a failing DES
        // variant leaves the slot null and initialization continues, while an exception inside
        // xorDecode is not caught and would abort class initialization.
        strings[constants[0]] = desDecode("", "");
        strings[constants[1]] = desDecodeRaw("", "");
        strings[constants[2]] = xorDecode("", "");
        strings[constants[3]] = desDecode("", "");
        strings[constants[4]] = xorDecode("", "");
        strings[constants[5]] = desDecode("", "");
        strings[constants[6]] = desDecode("", "");
        strings[constants[7]] = desDecode("", "");
        strings[constants[8]] = desDecodeRaw("", "");
        strings[constants[9]] = xorDecode("", "");
        strings[constants[10]] = desDecodeRaw("", "");
        strings[constants[11]] = desDecodeRaw("", "");
        strings[constants[12]] = desDecodeRaw("", "");
        strings[constants[13]] = desDecode("", "");
        strings[constants[14]] = desDecode("", "");
        strings[constants[15]] = xorDecode("", "");
        strings[constants[16]] = desDecode("", "");
        strings[constants[17]] = desDecode("", "");
        strings[constants[18]] = desDecode("", "");
        strings[constants[19]] = desDecode("", "");
        strings[constants[20]] = desDecode("", "");
        strings[constants[21]] = desDecodeRaw("", "");
        strings[constants[22]] = desDecode("", "");
        strings[constants[23]] = desDecode("", "");
        strings[constants[24]] = xorDecode("", "");
        strings[constants[25]] = xorDecode("", "");
        strings[constants[26]] = xorDecode("", "");
        strings[constants[27]] = xorDecode("", "");
        strings[constants[28]] = xorDecode("", "");
        strings[constants[29]] = xorDecode("", "");
        strings[constants[30]] = desDecode("", "");
        strings[constants[31]] = xorDecode("", "");
        strings[constants[32]] = xorDecode("", "");
        strings[constants[33]] = desDecodeRaw("", "");
        // Slot 34 ends the key block; it is the separator bootstrap hands to String.split, so it
        // is read as a regular expression.
        strings[constants[34]] = xorDecode("", "");
        // Slots from here on feed initNames; because constants[36] is 35, this statement fills
        // slot 35.
        strings[constants[36]] = desDecodeRaw("",
                "");
        strings[constants[37]] = desDecodeRaw("",
                "");
        strings[constants[38]] = xorDecode("",
                "");
        strings[constants[39]] = desDecode("",
                "");
        strings[constants[40]] = xorDecode("",
                "");
        strings[constants[41]] = xorDecode("",
                "");
        // Fills slot 41, closing the rotated group, through constants[35].
        strings[constants[35]] = desDecode("",
                "");
        // Slots 42 to 75 follow in plain order because their constants are identity entries.
        strings[constants[42]] = desDecode("",
                "");
        strings[constants[43]] = xorDecode("",
                "");
        strings[constants[44]] = desDecodeRaw("",
                "");
        strings[constants[45]] = desDecode("",
                "");
        strings[constants[46]] = desDecode("",
                "");
        strings[constants[47]] = xorDecode("",
                "");
        strings[constants[48]] = xorDecode("",
                "");
        strings[constants[49]] = xorDecode("",
                "");
        strings[constants[50]] = xorDecode("",
                "");
        strings[constants[51]] = desDecodeRaw("",
                "");
        strings[constants[52]] = desDecode("",
                "");
        strings[constants[53]] = desDecode("",
                "");
        strings[constants[54]] = desDecode("",
                "");
        strings[constants[55]] = xorDecode("",
                "");
        strings[constants[56]] = desDecode("",
                "");
        strings[constants[57]] = desDecodeRaw("",
                "");
        strings[constants[58]] = xorDecode("",
                "");
        strings[constants[59]] = xorDecode("",
                "");
        strings[constants[60]] = desDecode("",
                "");
        strings[constants[61]] = desDecode("",
                "");
        strings[constants[62]] = desDecode("",
                "");
        strings[constants[63]] = desDecodeRaw("",
                "");
        strings[constants[64]] = xorDecode("",
                "");
        strings[constants[65]] = desDecodeRaw("",
                "");
        strings[constants[66]] = desDecode("",
                "");
        strings[constants[67]] = desDecodeRaw("",
                "");
        strings[constants[68]] = desDecodeRaw("",
                "");
        strings[constants[69]] = desDecode("",
                "");
        strings[constants[70]] = xorDecode("",
                "");
        strings[constants[71]] = xorDecode("",
                "");
        strings[constants[72]] = desDecodeRaw("",
                "");
        strings[constants[73]] = xorDecode("",
                "");
        strings[constants[74]] = desDecodeRaw("",
                "");
        strings[constants[75]] = desDecode("",
                "");
    }
    
    // Member descriptors resolved by the bootstrap method, indexed by call-site name
    private static void initNames() {
        // Forty-one slots, one per call-site name 0 to 40. The pairs are shuffled so name slots
        // and string slots do not line up: names[24] receives strings[35], and names[3] receives
        // strings[36].
        names = new String[constants[35]];
        names[constants[24]] = stringAt(constants[36]);
        names[constants[3]] = stringAt(constants[37]);
        names[constants[33]] = stringAt(constants[38]);
        // The rotation applies on both sides: constants[38] is 37 and constants[39] is 38, so
        // names[37] receives strings[38].
        names[constants[38]] = stringAt(constants[39]);
        names[constants[25]] = stringAt(constants[40]);
        names[constants[40]] = stringAt(constants[41]);
        // constants[35] is 41, so names[28] receives the descriptor in strings slot 41.
        names[constants[28]] = stringAt(constants[35]);
        names[constants[22]] = stringAt(constants[42]);
        names[constants[8]] = stringAt(constants[43]);
        names[constants[12]] = stringAt(constants[44]);
        names[constants[31]] = stringAt(constants[45]);
        names[constants[29]] = stringAt(constants[46]);
        names[constants[23]] = stringAt(constants[47]);
        names[constants[6]] = stringAt(constants[48]);
        names[constants[41]] = stringAt(constants[49]);
        names[constants[37]] = stringAt(constants[50]);
        names[constants[1]] = stringAt(constants[51]);
        names[constants[13]] = stringAt(constants[52]);
        names[constants[18]] = stringAt(constants[53]);
        names[constants[0]] = stringAt(constants[54]);
        names[constants[30]] = stringAt(constants[55]);
        names[constants[17]] = stringAt(constants[56]);
        names[constants[26]] = stringAt(constants[57]);
        names[constants[14]] = stringAt(constants[58]);
        names[constants[27]] = stringAt(constants[59]);
        names[constants[5]] = stringAt(constants[60]);
        names[constants[11]] = stringAt(constants[61]);
        names[constants[39]] = stringAt(constants[62]);
        names[constants[10]] = stringAt(constants[63]);
        names[constants[19]] = stringAt(constants[64]);
        names[constants[16]] = stringAt(constants[65]);
        names[constants[32]] = stringAt(constants[66]);
        // constants[36] is 35, so this fills names[35] from strings[67].
        names[constants[36]] = stringAt(constants[67]);
        names[constants[21]] = stringAt(constants[68]);
        names[constants[34]] = stringAt(constants[69]);
        names[constants[9]] = stringAt(constants[70]);
        names[constants[20]] = stringAt(constants[71]);
        names[constants[2]] = stringAt(constants[72]);
        names[constants[7]] = stringAt(constants[73]);
        names[constants[15]] = stringAt(constants[74]);
        names[constants[4]] = stringAt(constants[75]);
        // Three entries, sized by constants[3]; only the getter and setter branches of bootstrap
        // read this array.
        types = new Class<?>[constants[3]];
        // A descriptor describing a boolean field must carry 1 in its third part, a String field 0
        // and a Document field 2.
        types[constants[0]] = String.class;
        types[constants[2]] = Document.class;
        types[constants[1]] = boolean.class;
    }
    
    /**
     * Base64-decodes the input into UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length; with a three-character key, characters 0 to 4 pair
     * with key characters 0, 1, 2, 0 and 1.
     */
    private static String xorDecode(String str, String key) {
        // XOR works on decoded characters rather than raw bytes, so a multi-byte UTF-8 sequence
        // occupies one position in the key cycle.
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // constants[0] is 0, so the first character pairs with the first key character; j grows by
        // one per character.
        int j = constants[0];
        for (char c : str.toCharArray())
            sb.append((char) (c ^ keyChars[j++ % keyChars.length]));
        return String.valueOf(sb);
    }
    
    /**
     * Derives a DES key by hashing the key text and keeping the first constants[8] = 8 bytes of
     * the digest, then decrypts the Base64-decoded input and reads the plaintext as UTF-8.
     */
    private static String desDecode(String str, String key) {
        try {
            // Arrays.copyOf cuts the digest to 8 bytes, the DES key size, so any digest at least
            // that long yields a usable key length.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignore) {
            // Any failure, from the digest lookup through bad padding, is printed and turned into
            // a null result instead of propagating, so initStrings carries on with a null slot.
            ignore.printStackTrace();
        }
        return null;
    }
    
    /**
     * Same decrypt flow as desDecode, except the whole digest becomes the key and the key
     * algorithm and transformation come from their own literals rather than being fixed to DES.
     */
    private static String desDecodeRaw(String str, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Decrypt mode again; as in desDecode, any exception is printed and the result is
            // null.
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }
    
    // Builds a constant call site for the member described by names[index]; the length of the
    // fourth descriptor part selects virtual/static method or getter/setter access
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The call-site name must parse as an integer from 0 to 40 naming a slot in names; a
        // NumberFormatException or out-of-range index is caught below and yields null.
        try {
            // Parts after the split: 0 is the class name, 1 the member name, 2 a method descriptor
            // or a types index, and 3 a marker whose length alone chooses the kind of access.
            final String[] splits = names[Integer.parseInt(name)].split(stringAt(constants[34]));
            // Class.forName resolves with the loader that defined this class; an unknown class
            // falls into the catch block.
            final Class<?> clazz = Class.forName(splits[constants[0]]);
            final String methodName = splits[constants[1]];
            // Only the marker's length is used, never its characters: lengths 0 to 2 mean methods,
            // lengths 3 and above mean field access.
            final int invocationType = splits[constants[3]].length();
            final MethodHandle handle;
            // constants[2] is 2: length 2 selects findVirtual, length 0 or 1 selects findStatic,
            // both with part 2 parsed as a method descriptor against this class's loader.
            if (invocationType <= constants[2]) {
                final MethodType methodType = MethodType.fromMethodDescriptorString(splits[constants[2]], DiscordSettings.class.getClassLoader());
                if (invocationType == constants[2])
                    handle = lookup.findVirtual(clazz, methodName, methodType);
                else
                    handle = lookup.findStatic(clazz, methodName, methodType);
            }
            else {
                // For field access part 2 is a number, so a value of 2 resolves to Document.class;
                // marker lengths 3, 4 and 5 pick instance getter, static getter and instance
                // setter, and any longer marker picks a static setter.
                final Class<?> prmType = types[Integer.parseInt(splits[constants[2]])];
                if (invocationType == constants[3])
                    handle = lookup.findGetter(clazz, methodName, prmType);
                else if (invocationType == constants[4])
                    handle = lookup.findStaticGetter(clazz, methodName, prmType);
                else if (invocationType == constants[5])
                    handle = lookup.findSetter(clazz, methodName, prmType);
                else 
                    handle = lookup.findStaticSetter(clazz, methodName, prmType);
            }
            // A ConstantCallSite never changes its target, which is what lets each accessor cache
            // it permanently in its cell.
            return new ConstantCallSite(handle);
        } catch (Exception ignored) {
            // On any exception the trace is printed and null is returned; Linkage.link then
            // rejects null as not a CallSite and raises a BootstrapMethodError wrapping a
            // ClassCastException.
            ignored.printStackTrace();
        }
        return null;
    }
    
    // Caches each linked call site (or its linkage error) in a fixed cell
    private static final class Linkage {
        
        /**
         * One cell per private accessor, numbers 0 to 107 hard-coded in each; a cell only goes
         * from null to a Linkage and is never cleared, so a new accessor needs a larger array and
         * an unused cell number.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(108);
        /**
         * Holds the linked CallSite, or for cell 1 the bootstrap MethodHandle; it is null whenever
         * error is set.
         */
        final Object value;
        /**
         * When non-null, get throws this same instance on every call, so a failed link reports
         * identically each time without re-running the bootstrap.
         */
        final LinkageError error;
        
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet installs the new Linkage only into an empty cell, and the method returns
         * whatever the cell holds afterwards; when two threads link at once both receive the first
         * stored Linkage and the other result is discarded.
         */
        static Linkage store(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        
        /**
         * Replays the cached outcome; callers cast the value to CallSite or MethodHandle to match
         * what their cell stores.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }
        
        /**
         * Calls the bootstrap handle with lookup, name and expected MethodType in that order and
         * checks that it produced a CallSite whose target has exactly that type.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // arguments[2] is the MethodType the accessor will use with invokeExact; checking
                // it here raises a mismatch once, at link time, instead of on every invocation.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                // Errors, including every LinkageError, pass through unwrapped so the accessor's
                // own catch clause can cache them.
                throw error;
            } catch (Throwable thrown) {
                // Checked and runtime exceptions become a BootstrapMethodError, which is a
                // LinkageError and so gets cached by the calling accessor.
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Maps a reflective lookup failure to the matching linkage error: a LinkageError cause is
         * returned as it is; otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and any other kind becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // The new error is built with only a message, so initCause can still be called once;
            // it records the original cause when there is one, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        
        /**
         * Rethrows any Throwable unchanged; T is inferred as RuntimeException at each caller, so
         * checked exceptions thrown by an invoked target escape methods that declare none. No
         * value is ever returned; the return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
        
    }
    
    /**
     * The public fields are eight String, four boolean and four Document, the same mix of types as
     * the sixteen values createDocument writes.
     */
    public String commandPrefix;
    
    public String token;
    
    public String name;
    
    public boolean lobbyMessages;
    
    public boolean logJoinMes;
    
    public boolean logReports;

    public boolean logPunishments;
    
    public String inviteCode;
    
    public String lobbyChannelId, logChannelId, botChannelId, mainGuildId;
    public Document moduleSettings;
    public Document registeredCommands;
    public Document emotes;
    public Document logChannelIds;

    /**
     * Value comes from cell 0's call site of type (DiscordSettings)boolean rather than from a
     * direct field read.
     */
    public boolean isLogPunishments() {
        return readLogPunishments(this);
    }

    /**
     * The argument, null included, reaches cell 2's (DiscordSettings, String)void target
     * unchanged.
     */
    public void setLogChannelId(String logChannelId) {
        writeLogChannelId(this, logChannelId);
    }

    /**
     * Reads through cell 3's Document getter call site.
     */
    public Document getModuleSettings() {
        return readModuleSettings(this);
    }

    /**
     * Writes through cell 4; a LinkageError cached there is rethrown on every call.
     */
    public void setInviteCode(String inviteCode) {
        writeInviteCode(this, inviteCode);
    }

    /**
     * Reads through cell 5's String getter call site.
     */
    public String getCommandPrefix() {
        return readCommandPrefix(this);
    }

    /**
     * The primitive boolean is passed straight to cell 6's (DiscordSettings, boolean)void target
     * with no boxing.
     */
    public void setLogJoinMes(boolean logJoinMes) {
        writeLogJoinMes(this, logJoinMes);
    }

    /**
     * Reads through cell 7's String getter call site.
     */
    public String getLogChannelId() {
        return readLogChannelId(this);
    }

    /**
     * Writes through cell 8's String setter call site.
     */
    public void setLobbyChannelId(String lobbyChannelId) {
        writeLobbyChannelId(this, lobbyChannelId);
    }

    /**
     * Writes through cell 9, a (DiscordSettings, Document)void target; the Document reference
     * itself is handed over.
     */
    public void setModuleSettings(Document moduleSettings) {
        writeModuleSettings(this, moduleSettings);
    }

    /**
     * Reads through cell 10's boolean getter call site.
     */
    public boolean isLobbyMessages() {
        return readLobbyMessages(this);
    }

    /**
     * Writes through cell 11's boolean setter call site.
     */
    public void setLobbyMessages(boolean lobbyMessages) {
        writeLobbyMessages(this, lobbyMessages);
    }

    /**
     * Writes through cell 12's Document setter call site.
     */
    public void setRegisteredCommands(Document registeredCommands) {
        writeRegisteredCommands(this, registeredCommands);
    }

    /**
     * Reads through cell 13's Document getter call site.
     */
    public Document getEmotes() {
        return readEmotes(this);
    }

    /**
     * Builds a Document of sixteen entries keyed by strings[18] to strings[33], each value read
     * from this object through its own getter call site.
     */
    @Override
    public Document createDocument() {
        Document document = new Document();
        // Evaluation runs inside out: putEntry18 adds the strings[18] entry first and each
        // enclosing put adds the next key, so keys go in ascending from 18 to 33, each put result
        // feeding the next. Entries 19, 20, 21 and 24 are booleans boxed through their own call
        // sites; 22, 28, 31 and 32 are Documents; the rest are Strings.
        document = putEntry33(putEntry32(putEntry31(putEntry30(putEntry29(putEntry28(putEntry27(putEntry26(putEntry25(putEntry24(putEntry23(putEntry22(putEntry21(putEntry20(putEntry19(putEntry18(document, strings[constants[18]], entryValue18(this)), strings[constants[19]], boxEntry19(entryFlag19(this))), strings[constants[20]], boxEntry20(entryFlag20(this))), strings[constants[21]], boxEntry21(entryFlag21(this))), strings[constants[22]], entryValue22(this)), strings[constants[23]], entryValue23(this)), strings[constants[24]], boxEntry24(entryFlag24(this))), strings[constants[25]], entryValue25(this)), strings[constants[26]], entryValue26(this)), strings[constants[27]], entryValue27(this)), strings[constants[28]], entryValue28(this)), strings[constants[29]], entryValue29(this)), strings[constants[30]], entryValue30(this)), strings[constants[31]], entryValue31(this)), strings[constants[32]], entryValue32(this)), strings[constants[33]], entryValue33(this));
        // The result is whatever the outermost put call site returned, since document was
        // reassigned from the whole chain.
        return document;
    }

    /**
     * Reads through cell 50's Document getter call site.
     */
    public Document getLogChannelIds() {
        return readLogChannelIds(this);
    }

    /**
     * Writes through cell 51's String setter call site.
     */
    public void setToken(String token) {
        writeToken(this, token);
    }

    /**
     * Writes through cell 52's String setter call site.
     */
    public void setBotChannelId(String botChannelId) {
        writeBotChannelId(this, botChannelId);
    }

    /**
     * Reads through cell 53's String getter call site.
     */
    public String getToken() {
        return readToken(this);
    }

    /**
     * Reads through cell 54's String getter call site.
     */
    public String getMainGuildId() {
        return readMainGuildId(this);
    }

    /**
     * Reads through cell 55's String getter call site.
     */
    public String getInviteCode() {
        return readInviteCode(this);
    }

    /**
     * Reads through cell 56's boolean getter call site.
     */
    public boolean isLogReports() {
        return readLogReports(this);
    }

    /**
     * Reads through cell 57's boolean getter call site.
     */
    public boolean isLogJoinMes() {
        return readLogJoinMes(this);
    }

    /**
     * Copies values from document into this object for keys strings[1] to strings[17] and returns
     * this for chaining.
     */
    public DiscordSettings readFromDocument(Document document) {
        // Each line fetches one key through a call site typed on Document and Object, then stores
        // the value through a setter call site on this object.
        assignKey1(this, fetchKey1(document, strings[constants[1]]));
        // Keys 2, 3, 4 and 7 come back as Boolean and pass through a separate unboxing call site,
        // since the boolean setter's exact type needs the primitive.
        assignKey2(this, unboxKey2(fetchKey2(document, strings[constants[2]])));
        assignKey3(this, unboxKey3(fetchKey3(document, strings[constants[3]])));
        assignKey4(this, unboxKey4(fetchKey4(document, strings[constants[4]])));
        // Keys 5 and 11 use a three-argument fetch that also receives Document.class; its Object
        // result is cast to Document before the setter.
        assignKey5(this, (Document) fetchKey5(document, strings[constants[5]], Document.class));
        assignKey6(this, fetchKey6(document, strings[constants[6]]));
        assignKey7(this, unboxKey7(fetchKey7(document, strings[constants[7]])));
        assignKey8(this, fetchKey8(document, strings[constants[8]]));
        assignKey9(this, fetchKey9(document, strings[constants[9]]));
        assignKey10(this, fetchKey10(document, strings[constants[10]]));
        assignKey11(this, (Document) fetchKey11(document, strings[constants[11]], Document.class));
        assignKey12(this, fetchKey12(document, strings[constants[12]]));
        assignKey13(this, fetchKey13(document, strings[constants[13]]));
        // Keys 14 and 15 use a fetch call site whose parameters are ordered (String, Document),
        // key first.
        assignKey14(this, fetchKey14(strings[constants[14]], document));
        assignKey15(this, fetchKey15(strings[constants[15]], document));
        // Key strings[16] serves only as a presence check; when present, the stored value is read
        // from key strings[17], and when absent the setter is skipped and the current value stays.
        if (containsKey16(document, strings[constants[16]])) assignKey17(this, fetchKey17(document, strings[constants[17]]));
        // Returning the same instance is what readFromDocument_2's call site hands back to its
        // caller.
        return this;
    }

    /**
     * Writes through cell 95's String setter call site.
     */
    public void setCommandPrefix(String commandPrefix) {
        writeCommandPrefix(this, commandPrefix);
    }

    /**
     * Writes through cell 96's Document setter call site.
     */
    public void setLogChannelIds(Document logChannelIds) {
        writeLogChannelIds(this, logChannelIds);
    }

    /**
     * Writes through cell 97's boolean setter call site.
     */
    public void setLogReports(boolean logReports) {
        writeLogReports(this, logReports);
    }

    /**
     * Writes through cell 98's String setter call site.
     */
    public void setName(String name) {
        writeName(this, name);
    }

    /**
     * Reads through cell 99's String getter call site.
     */
    public String getLobbyChannelId() {
        return readLobbyChannelId(this);
    }

    /**
     * Goes through cell 100's (DiscordSettings, Document)DiscordSettings call site; the declared
     * DocumentCommon return type is wider than what that call site yields.
     */
    @Override
    public DocumentCommon readFromDocument_2(Document obj) {
        return readFromDocumentLink(this, obj);
    }

    /**
     * Reads through cell 101's String getter call site.
     */
    public String getBotChannelId() {
        return readBotChannelId(this);
    }

    /**
     * Reads through cell 102's String getter call site.
     */
    public String getName() {
        return readName(this);
    }

    /**
     * Writes through cell 103's boolean setter call site.
     */
    public void setLogPunishments(boolean logPunishments) {
        writeLogPunishments(this, logPunishments);
    }

    /**
     * Writes through cell 104's Document setter call site.
     */
    public void setEmotes(Document emotes) {
        writeEmotes(this, emotes);
    }

    /**
     * Writes through cell 105's String setter call site.
     */
    public void setMainGuildId(String mainGuildId) {
        writeMainGuildId(this, mainGuildId);
    }

    /**
     * Reads through cell 106's Document getter call site.
     */
    public Document getRegisteredCommands() {
        return readRegisteredCommands(this);
    }

    /**
     * Runs after the static block, so strings is ready; strings[0] is stored through cell 107's
     * String setter, and a null slot would be passed along as null.
     */
    public DiscordSettings() {
        writeInitialKey(this, strings[constants[0]]);
    }
    
    /**
     * Each private accessor below follows this pattern, differing only in cell number and
     * call-site type: read the cell, link once if it is empty, then invoke the cached target. This
     * one uses cell 0 and type (DiscordSettings)boolean.
     */
    private static boolean readLogPunishments(DiscordSettings instance) {
        // A lock-free read; null means nothing has been linked for this accessor yet, and
        // concurrent first calls are settled by store.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // bootstrapHandle is resolved first, then Linkage.link calls it with this class's
                // own lookup, so the member is found with this class's access rights.
                linked = Linkage.store(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolGetter()), null);
            }
            catch (LinkageError err) {
                // Caching the error makes a broken descriptor fail the same way on every later
                // call instead of re-running the bootstrap.
                linked = Linkage.store(0, null, err);
            }
        }
        try {
            // invokeExact demands exact static types, so the boolean cast and the DiscordSettings
            // argument must match the linked type; changing either fails at run time with
            // WrongMethodTypeException.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            // Any Throwable from the target, checked or not, is rethrown unchanged through pass.
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Resolves and caches in cell 1 a handle to a static method of this class with the bootstrap
     * signature; every other accessor calls this while linking, so a failure cached here makes all
     * of their links fail.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic reports a missing or inaccessible method as a
                // ReflectiveOperationException, which failure turns into the matching LinkageError
                // before caching.
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(DiscordSettings.class, "", typeBootstrap()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = Linkage.store(1, null, Linkage.failure(ex));
            }
            catch (LinkageError err) {
                // A LinkageError raised during the lookup itself, such as a class loading problem,
                // is cached as it is.
                linked = Linkage.store(1, null, err);
            }
        }
        // Cell 1 is the only cell holding a MethodHandle instead of a CallSite, hence the
        // different cast.
        return (MethodHandle) linked.get();
    }
    
    /**
     * Builds (Lookup, String, MethodType)CallSite, the same parameter list bootstrap declares, so
     * findStatic can match it.
     */
    private static MethodType typeBootstrap() {
        Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, args);
    }
    
    /**
     * Shared by every boolean read of an instance; the linked target type must equal it exactly or
     * Linkage.link rejects the call site.
     */
    private static MethodType typeBoolGetter() {
        Class<?>[] args = {DiscordSettings.class};
        return MethodType.methodType(boolean.class, args);
    }
    
    /**
     * Cell 2; links a (DiscordSettings, String)void target and passes the new value on unchanged.
     */
    private static void writeLogChannelId(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(2, null, err);
            }
        }
        // The statement on the next line has no result, matching the void return of the setter
        // type.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Used by every String write, including the constructor's write and the String assignments
     * inside readFromDocument.
     */
    private static MethodType typeStringSetter() {
        Class<?>[] args = {DiscordSettings.class, String.class};
        return MethodType.methodType(void.class, args);
    }
    
    /**
     * Cell 3; the Document cast on the invoke is part of the exact type, so it cannot be dropped.
     */
    private static Document readModuleSettings(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(3, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Shared by every Document read of an instance, including the Document values that
     * createDocument collects.
     */
    private static MethodType typeDocumentGetter() {
        Class<?>[] args = {DiscordSettings.class};
        return MethodType.methodType(Document.class, args);
    }
    
    /**
     * Cell 4; same String setter type as cells 2 and 8, but linked separately.
     */
    private static void writeInviteCode(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(4, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 5; the String cast matches the (DiscordSettings)String type that Linkage.link checked.
     */
    private static String readCommandPrefix(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(5, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Shared by the String getters and by the String values createDocument collects.
     */
    private static MethodType typeStringGetter() {
        Class<?>[] args = {DiscordSettings.class};
        return MethodType.methodType(String.class, args);
    }
    
    /**
     * Cell 6; the primitive parameter keeps the call site typed (DiscordSettings, boolean)void.
     */
    private static void writeLogJoinMes(DiscordSettings instance, boolean value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(6, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Shared by every boolean write, including those inside readFromDocument after unboxing.
     */
    private static MethodType typeBoolSetter() {
        Class<?>[] args = {DiscordSettings.class, boolean.class};
        return MethodType.methodType(void.class, args);
    }
    
    /**
     * Cell 7; a String getter call site with its own cached outcome.
     */
    private static String readLogChannelId(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(7, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 8; writes a String through its own setter call site.
     */
    private static void writeLobbyChannelId(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(8, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 9; the Document reference is passed to the target as it is.
     */
    private static void writeModuleSettings(DiscordSettings instance, Document value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(9, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Shared by every Document write, including keys 5, 11, 14 and 15 in readFromDocument.
     */
    private static MethodType typeDocumentSetter() {
        Class<?>[] args = {DiscordSettings.class, Document.class};
        return MethodType.methodType(void.class, args);
    }
    
    /**
     * Cell 10; boolean getter with its own cached outcome.
     */
    private static boolean readLobbyMessages(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(10, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 11; boolean setter, separate from cell 6 even though both share one type.
     */
    private static void writeLobbyMessages(DiscordSettings instance, boolean value) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(11, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 12; Document setter call site.
     */
    private static void writeRegisteredCommands(DiscordSettings instance, Document value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(12, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 13; Document getter call site.
     */
    private static Document readEmotes(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(13, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 14 and the outermost put in createDocument, so it runs last and its result is what
     * createDocument returns; the put cells run in descending order, putEntry18 using cell 29.
     */
    private static Document putEntry33(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(14, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * (Document, String, Object)Document: the key is a String, the value any Object, and the
     * result is the Document to feed into the next put.
     */
    private static MethodType typeEntryPut() {
        Class<?>[] args = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, args);
    }
    
    /**
     * Cell 15; adds the strings[32] entry just before the final put.
     */
    private static Document putEntry32(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(15, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 16; adds the strings[31] entry.
     */
    private static Document putEntry31(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(16, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 17; adds the strings[30] entry.
     */
    private static Document putEntry30(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(17, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 18; adds the strings[29] entry.
     */
    private static Document putEntry29(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(18, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 19; adds the strings[28] entry, whose value comes from a Document getter.
     */
    private static Document putEntry28(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(19, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 20; adds the strings[27] entry.
     */
    private static Document putEntry27(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(20, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 21; adds the strings[26] entry.
     */
    private static Document putEntry26(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(21, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 22; adds the strings[25] entry.
     */
    private static Document putEntry25(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(22, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 23; adds the strings[24] entry, a boxed boolean.
     */
    private static Document putEntry24(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(23, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 24; adds the strings[23] entry.
     */
    private static Document putEntry23(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.store(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(24, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 25; adds the strings[22] entry, whose value comes from a Document getter.
     */
    private static Document putEntry22(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.store(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(25, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 26; adds the strings[21] entry, a boxed boolean.
     */
    private static Document putEntry21(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.store(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(26, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 27; adds the strings[20] entry, a boxed boolean.
     */
    private static Document putEntry20(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.store(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(27, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 28; adds the strings[19] entry, a boxed boolean.
     */
    private static Document putEntry19(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.store(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(28, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 29 and the innermost put, so it receives the freshly created Document and runs before
     * every other put.
     */
    private static Document putEntry18(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.store(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryPut()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(29, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 30; supplies the String value for key strings[18].
     */
    private static String entryValue18(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.store(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(30, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 31; turns the boolean for key strings[19] into a Boolean so it fits the Object
     * parameter of the put call site.
     */
    private static Boolean boxEntry19(boolean value) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.store(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxBool()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(31, null, err);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * (boolean)Boolean, shared by the four boxing call sites in createDocument.
     */
    private static MethodType typeBoxBool() {
        Class<?>[] args = {boolean.class};
        return MethodType.methodType(Boolean.class, args);
    }
    
    /**
     * Cell 32; reads the boolean that boxEntry19 then boxes.
     */
    private static boolean entryFlag19(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.store(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(32, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 33; boxes the boolean for key strings[20].
     */
    private static Boolean boxEntry20(boolean value) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.store(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxBool()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(33, null, err);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 34; reads the boolean for key strings[20].
     */
    private static boolean entryFlag20(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.store(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(34, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 35; boxes the boolean for key strings[21].
     */
    private static Boolean boxEntry21(boolean value) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.store(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxBool()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(35, null, err);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 36; reads the boolean for key strings[21].
     */
    private static boolean entryFlag21(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.store(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(36, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 37; supplies the Document value for key strings[22].
     */
    private static Document entryValue22(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.store(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(37, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 38; supplies the String value for key strings[23].
     */
    private static String entryValue23(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.store(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(38, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 39; boxes the boolean for key strings[24], the last boolean entry.
     */
    private static Boolean boxEntry24(boolean value) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.store(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxBool()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(39, null, err);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 40; reads the boolean for key strings[24].
     */
    private static boolean entryFlag24(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.store(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(40, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 41; supplies the String value for key strings[25].
     */
    private static String entryValue25(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.store(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(41, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 42; supplies the String value for key strings[26].
     */
    private static String entryValue26(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.store(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(42, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 43; supplies the String value for key strings[27].
     */
    private static String entryValue27(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.store(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(43, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 44; supplies the Document value for key strings[28].
     */
    private static Document entryValue28(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.store(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(44, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 45; supplies the String value for key strings[29].
     */
    private static String entryValue29(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.store(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(45, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 46; supplies the String value for key strings[30].
     */
    private static String entryValue30(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.store(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(46, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 47; supplies the Document value for key strings[31].
     */
    private static Document entryValue31(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.store(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(47, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 48; supplies the Document value for key strings[32].
     */
    private static Document entryValue32(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.store(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(48, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 49; supplies the String value for key strings[33], the last entry written.
     */
    private static String entryValue33(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.store(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(49, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 50; Document getter call site.
     */
    private static Document readLogChannelIds(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.store(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(50, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 51; String setter call site.
     */
    private static void writeToken(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.store(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(51, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 52; String setter call site.
     */
    private static void writeBotChannelId(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.store(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(52, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 53; String getter call site.
     */
    private static String readToken(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.store(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(53, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 54; String getter call site.
     */
    private static String readMainGuildId(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.store(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(54, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 55; String getter call site.
     */
    private static String readInviteCode(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.store(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(55, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 56; boolean getter call site.
     */
    private static boolean readLogReports(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.store(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(56, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 57; boolean getter call site.
     */
    private static boolean readLogJoinMes(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.store(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(57, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 58; stores the String fetched for key strings[1].
     */
    private static void assignKey1(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.store(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(58, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 59; looks up key strings[1] through a (Document, Object)String call site, so the key
     * reaches the target typed as Object.
     */
    private static String fetchKey1(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.store(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchString()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(59, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * (Document, Object)String, shared by every String fetch in readFromDocument.
     */
    private static MethodType typeFetchString() {
        Class<?>[] args = {Document.class, Object.class};
        return MethodType.methodType(String.class, args);
    }
    
    /**
     * Cell 60; stores the unboxed value of key strings[2].
     */
    private static void assignKey2(DiscordSettings instance, boolean value) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.store(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(60, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 61; converts the Boolean fetched for key strings[2] to a primitive before the setter
     * receives it.
     */
    private static boolean unboxKey2(Boolean value) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.store(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxBool()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(61, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * (Boolean)boolean, shared by the four unboxing call sites in readFromDocument.
     */
    private static MethodType typeUnboxBool() {
        Class<?>[] args = {Boolean.class};
        return MethodType.methodType(boolean.class, args);
    }
    
    /**
     * Cell 62; fetches key strings[2] as a Boolean.
     */
    private static Boolean fetchKey2(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.store(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchBoolean()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(62, null, err);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * (Document, Object)Boolean, shared by the four Boolean fetches.
     */
    private static MethodType typeFetchBoolean() {
        Class<?>[] args = {Document.class, Object.class};
        return MethodType.methodType(Boolean.class, args);
    }
    
    /**
     * Cell 63; stores the unboxed value of key strings[3].
     */
    private static void assignKey3(DiscordSettings instance, boolean value) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.store(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(63, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 64; unboxes the value of key strings[3].
     */
    private static boolean unboxKey3(Boolean value) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.store(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxBool()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(64, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 65; fetches key strings[3] as a Boolean.
     */
    private static Boolean fetchKey3(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.store(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchBoolean()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(65, null, err);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 66; stores the unboxed value of key strings[4].
     */
    private static void assignKey4(DiscordSettings instance, boolean value) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.store(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(66, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 67; unboxes the value of key strings[4].
     */
    private static boolean unboxKey4(Boolean value) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.store(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxBool()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(67, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 68; fetches key strings[4] as a Boolean.
     */
    private static Boolean fetchKey4(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.store(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchBoolean()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(68, null, err);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 69; stores the Document fetched for key strings[5].
     */
    private static void assignKey5(DiscordSettings instance, Document value) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.store(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(69, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 70; the three-argument fetch for key strings[5], receiving Document.class, and the
     * (Object) cast keeps the invocation type exact.
     */
    private static Object fetchKey5(Document instance, Object value, Class type) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.store(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchObject()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(70, null, err);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance, value, type);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * (Document, Object, Class)Object, shared by the two typed fetches for keys 5 and 11.
     */
    private static MethodType typeFetchObject() {
        Class<?>[] args = {Document.class, Object.class, Class.class};
        return MethodType.methodType(Object.class, args);
    }
    
    /**
     * Cell 71; stores the String fetched for key strings[6].
     */
    private static void assignKey6(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.store(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(71, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 72; fetches key strings[6] as a String.
     */
    private static String fetchKey6(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.store(72, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchString()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(72, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 73; stores the unboxed value of key strings[7].
     */
    private static void assignKey7(DiscordSettings instance, boolean value) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.store(73, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(73, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 74; unboxes the value of key strings[7].
     */
    private static boolean unboxKey7(Boolean value) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.store(74, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxBool()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(74, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 75; fetches key strings[7] as a Boolean.
     */
    private static Boolean fetchKey7(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.store(75, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchBoolean()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(75, null, err);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 76; stores the String fetched for key strings[8].
     */
    private static void assignKey8(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.store(76, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(76, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 77; fetches key strings[8] as a String.
     */
    private static String fetchKey8(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.store(77, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchString()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(77, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 78; stores the String fetched for key strings[9].
     */
    private static void assignKey9(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.store(78, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(78, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 79; fetches key strings[9] as a String.
     */
    private static String fetchKey9(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.store(79, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchString()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(79, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 80; stores the String fetched for key strings[10].
     */
    private static void assignKey10(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.store(80, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(80, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 81; fetches key strings[10] as a String.
     */
    private static String fetchKey10(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.store(81, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchString()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(81, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 82; stores the Document fetched for key strings[11].
     */
    private static void assignKey11(DiscordSettings instance, Document value) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.store(82, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(82, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 83; typed fetch for key strings[11], the second use of the three-argument type.
     */
    private static Object fetchKey11(Document instance, Object value, Class type) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.store(83, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchObject()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(83, null, err);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance, value, type);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 84; stores the String fetched for key strings[12].
     */
    private static void assignKey12(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.store(84, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(84, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 85; fetches key strings[12] as a String.
     */
    private static String fetchKey12(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.store(85, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchString()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(85, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 86; stores the String fetched for key strings[13].
     */
    private static void assignKey13(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.store(86, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(86, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 87; fetches key strings[13] as a String.
     */
    private static String fetchKey13(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.store(87, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchString()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(87, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 88; stores the Document produced for key strings[14].
     */
    private static void assignKey14(DiscordSettings instance, Document value) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.store(88, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(88, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 89; despite the parameter names, the first argument is the key String and the second
     * the source Document.
     */
    private static Document fetchKey14(String instance, Document value) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.store(89, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchDocument()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(89, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * (String, Document)Document, key first, shared by the fetches for keys 14 and 15.
     */
    private static MethodType typeFetchDocument() {
        Class<?>[] args = {String.class, Document.class};
        return MethodType.methodType(Document.class, args);
    }
    
    /**
     * Cell 90; stores the Document produced for key strings[15].
     */
    private static void assignKey15(DiscordSettings instance, Document value) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.store(90, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(90, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 91; key strings[15] comes first, then the source Document.
     */
    private static Document fetchKey15(String instance, Document value) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.store(91, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchDocument()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(91, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 92; the presence test on key strings[16] that decides whether keys 17 are read at all.
     */
    private static boolean containsKey16(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.store(92, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeContainsKey()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(92, null, err);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * (Document, Object)boolean, used only by the presence test.
     */
    private static MethodType typeContainsKey() {
        Class<?>[] args = {Document.class, Object.class};
        return MethodType.methodType(boolean.class, args);
    }
    
    /**
     * Cell 93; runs only when the presence test passed, storing the String from key strings[17].
     */
    private static void assignKey17(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.store(93, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(93, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 94; fetches key strings[17] as a String, reached only after the presence test.
     */
    private static String fetchKey17(Document instance, Object value) {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.store(94, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeFetchString()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(94, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 95; String setter behind setCommandPrefix.
     */
    private static void writeCommandPrefix(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.store(95, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(95, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 96; Document setter behind setLogChannelIds.
     */
    private static void writeLogChannelIds(DiscordSettings instance, Document value) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.store(96, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(96, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 97; boolean setter behind setLogReports.
     */
    private static void writeLogReports(DiscordSettings instance, boolean value) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.store(97, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(97, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 98; String setter behind setName.
     */
    private static void writeName(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.store(98, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(98, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 99; String getter behind getLobbyChannelId.
     */
    private static String readLobbyChannelId(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage.store(99, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(99, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 100; the target receives this object and the Document and must return a
     * DiscordSettings, matching readFromDocument's signature.
     */
    private static DiscordSettings readFromDocumentLink(DiscordSettings instance, Document obj) {
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.store(100, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReadFromDocument()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(100, null, err);
            }
        }
        try {
            return (DiscordSettings) ((CallSite) linked.get()).getTarget().invokeExact(instance, obj);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * (DiscordSettings, Document)DiscordSettings, the receiver first as in a virtual method
     * handle.
     */
    private static MethodType typeReadFromDocument() {
        Class<?>[] args = {DiscordSettings.class, Document.class};
        return MethodType.methodType(DiscordSettings.class, args);
    }
    
    /**
     * Cell 101; String getter behind getBotChannelId.
     */
    private static String readBotChannelId(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.store(101, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(101, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 102; String getter behind getName.
     */
    private static String readName(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.store(102, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(102, null, err);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 103; boolean setter behind setLogPunishments.
     */
    private static void writeLogPunishments(DiscordSettings instance, boolean value) {
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.store(103, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(103, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 104; Document setter behind setEmotes.
     */
    private static void writeEmotes(DiscordSettings instance, Document value) {
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.store(104, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(104, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 105; String setter behind setMainGuildId.
     */
    private static void writeMainGuildId(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.store(105, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(105, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 106; Document getter behind getRegisteredCommands.
     */
    private static Document readRegisteredCommands(DiscordSettings instance) {
        Linkage linked = Linkage.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage.store(106, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDocumentGetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(106, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
    
    /**
     * Cell 107, the last cell of the array; called from the constructor, so linking can happen
     * during the first object creation.
     */
    private static void writeInitialKey(DiscordSettings instance, String value) {
        Linkage linked = Linkage.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage.store(107, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeStringSetter()), null);
            }
            catch (LinkageError err) {
                linked = Linkage.store(107, null, err);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }
}
