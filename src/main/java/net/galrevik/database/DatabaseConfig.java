/*
 * Holds six connection settings (address, port, username, password, database name and
 * authentication database) in final fields, and routes the getters, toString, hashCode and equals
 * through method handles that are linked lazily. The static initializer must run three steps in
 * order: it fills an int table, then a string table filled by three decoding helpers, then a table
 * of member specs. bootstrap splits one spec into class, name, descriptor and kind marker, and
 * resolves it to a constant call site. Each link method owns one slot of Linkage.cells, builds its
 * site on first use through bootstrapHandle and Linkage.site, caches either the site or the
 * LinkageError, and then invokes the target with invokeExact.
 */
package net.galrevik.database;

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

/**
 * Instances cannot change after construction because all six instance fields are final. The static
 * tables are assigned only by the init methods, which only the static block calls.
 */
public class DatabaseConfig {

    /**
     * Member specs indexed by site number. bootstrap reads linkSpecs[Integer.parseInt(siteIndex)],
     * so a site string that is not a number, or is out of range, throws inside bootstrap and ends
     * as a null call site.
     */
    private static String[] linkSpecs;
    /**
     * toString uses the entries at ints[1], ints[0] and ints[4] through ints[8] as fixed text
     * segments. strings[ints[9]] is the separator bootstrap splits specs on, and the entries at
     * ints[10] through ints[27] are copied into linkSpecs.
     */
    private static String[] strings;
    /**
     * Every array size and index in the class is read from this table, so it has to be filled
     * before strings, linkSpecs and classes.
     */
    private static int[] ints;

    // Constant table used by the rest of the class.
    private static void initInts() {
        // Entries 0, 4 and 5 are the lengths of one-, two- and three-space strings, so they equal
        // 1, 2 and 3. The other entries are fixed integer expressions, and no code outside this
        // method writes the table.
        ints = new int[29];
        ints[0] = " ".length();
        ints[1] = (57 + 126 - 91 + 108 ^ 145 + 158 - 292 + 186) & (0x12 ^ 0x2e ^ (0x4b ^ 0x7a) ^ -" ".length());
        ints[2] = 0x14 ^ 0x1d ^ (0xb4 ^ 0x86);
        ints[3] = 0x77 ^ 0x59 ^ (0x26 ^ 0x23);
        ints[4] = "  ".length();
        ints[5] = "   ".length();
        ints[6] = 46 + 14 - -55 + 74 ^ 165 + 123 - 146 + 43;
        ints[7] = 0x2c ^ 2 ^ (0xeb ^ 0xc0);
        ints[8] = 112 + 84 - 99 + 78 ^ 143 + 75 - 51 + 2;
        ints[9] = 0x49 ^ 0x4e;
        ints[10] = 0x6e ^ 0x7c;
        ints[11] = 0xa1 ^ 0xa9;
        ints[12] = 0x89 ^ 0x80;
        ints[13] = 0x31 ^ 0x21;
        ints[14] = 0x6d ^ 0x67;
        ints[15] = 0x54 ^ 0x58;
        ints[16] = 0x27 ^ 0x2c;
        ints[17] = 0x43 ^ 0x51 ^ (0x30 ^ 0x2f);
        ints[18] = 94 + 120 - 61 + 6 ^ 27 + 114 - 37 + 41;
        ints[19] = 3 ^ 0xc;
        ints[20] = 48 + 50 - 53 + 101 ^ 19 + 8 - -4 + 100;
        ints[21] = 0x26 ^ 0x35;
        ints[22] = 0x58 ^ 0x7b ^ (0xae ^ 0x99);
        ints[23] = 80 + 88 - 132 + 126 ^ 84 + 43 - 53 + 109;
        ints[24] = 0x8e ^ 0x98;
        ints[25] = 44 + 58 - 70 + 108 ^ 137 + 17 - 46 + 47;
        ints[26] = 0x25 ^ 0xc ^ (0x3c ^ 0xd);
        ints[27] = 0x44 ^ 0x5d;
        ints[28] = 66 + 60 - 29 + 36 ^ 51 + 50 - 95 + 153;
    }

    static {
        // The order matters: initStrings sizes and indexes its array through ints, and
        // initLinkSpecs reads both ints and strings. Swapping any two of these calls would throw
        // NullPointerException during class initialization.
        initInts();
        initStrings();
        initLinkSpecs();
    }

    private static void initStrings() {
        // The array length comes from ints[28], and every slot index below must stay under it.
        // Otherwise class initialization fails with an ArrayIndexOutOfBoundsException wrapped in
        // ExceptionInInitializerError.
        strings = new String[DatabaseConfig.ints[28]];
        // Each slot is filled by one of three decoders. decryptCipher and decryptDes print a stack
        // trace and return null when decryption fails, so a slot can hold null and only fails
        // later where it is read.
        DatabaseConfig.strings[DatabaseConfig.ints[1]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[0]] = decodeXor("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[4]] = decodeXor("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[5]] = decodeXor("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[6]] = decryptDes("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[7]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[8]] = decryptDes("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[9]] = decodeXor("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[11]] = decodeXor("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[12]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[14]] = decryptDes("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[16]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[15]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[17]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[18]] = decryptDes("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[19]] = decryptDes("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[13]] = decodeXor("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[20]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[10]] = decodeXor("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[21]] = decodeXor("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[22]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[23]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[24]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[25]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[26]] = decryptCipher("", "");
        DatabaseConfig.strings[DatabaseConfig.ints[27]] = decryptDes("", "");
    }

    private static void initLinkSpecs() {
        // Each spec is copied from strings by index, so a null decoded string becomes a null spec.
        // bootstrap's split on a null spec throws NullPointerException, which bootstrap catches
        // and turns into a null call site.
        DatabaseConfig.linkSpecs = new String[DatabaseConfig.ints[10]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[9]] = DatabaseConfig.strings[DatabaseConfig.ints[11]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[7]] = DatabaseConfig.strings[DatabaseConfig.ints[12]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[13]] = DatabaseConfig.strings[DatabaseConfig.ints[14]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[15]] = DatabaseConfig.strings[DatabaseConfig.ints[16]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[12]] = DatabaseConfig.strings[DatabaseConfig.ints[15]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[11]] = DatabaseConfig.strings[DatabaseConfig.ints[17]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[6]] = DatabaseConfig.strings[DatabaseConfig.ints[18]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[17]] = DatabaseConfig.strings[DatabaseConfig.ints[19]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[16]] = DatabaseConfig.strings[DatabaseConfig.ints[13]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[4]] = DatabaseConfig.strings[DatabaseConfig.ints[20]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[20]] = DatabaseConfig.strings[DatabaseConfig.ints[10]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[8]] = DatabaseConfig.strings[DatabaseConfig.ints[21]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[0]] = DatabaseConfig.strings[DatabaseConfig.ints[22]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[14]] = DatabaseConfig.strings[DatabaseConfig.ints[23]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[18]] = DatabaseConfig.strings[DatabaseConfig.ints[24]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[1]] = DatabaseConfig.strings[DatabaseConfig.ints[25]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[19]] = DatabaseConfig.strings[DatabaseConfig.ints[26]];
        DatabaseConfig.linkSpecs[DatabaseConfig.ints[5]] = DatabaseConfig.strings[DatabaseConfig.ints[27]];
        // classes turns the numeric type index in a field spec into a Class. It has ints[4] (2)
        // slots: ints[0] (1) holds Integer and ints[1] holds String, and bootstrap reads it only
        // for getter and setter specs.
        DatabaseConfig.classes = new Class[DatabaseConfig.ints[4]];
        DatabaseConfig.classes[DatabaseConfig.ints[0]] = Integer.class;
        DatabaseConfig.classes[DatabaseConfig.ints[1]] = String.class;
    }

    /**
     * This field has no initializer, so sitting after the static block does not reset the value
     * that initLinkSpecs stores.
     */
    private static Class[] classes;

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeXor(String data, String key) {
        // The input is Base64-decoded and the bytes are read as UTF-8 text before the XOR, so the
        // XOR works on chars rather than raw bytes. Invalid Base64 throws
        // IllegalArgumentException, which this method does not catch.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] chars = key.toCharArray();
        // index moves forward once per data char and is taken modulo the key length, so the key
        // repeats: with a 3-char key, the 4th data char uses the same key char as the 1st. A key
        // with no chars makes the modulo divide by zero, throwing ArithmeticException at the first
        // data char.
        int index = DatabaseConfig.ints[1];
        final char[] charArray;
        final int length = (charArray = data.toCharArray()).length;

        int i = DatabaseConfig.ints[1];
        while (i < length) {
            final char c = charArray[i];
            // Both operands are chars, so the XOR result fits in 16 bits and the cast back to char
            // loses nothing.
            builder.append((char)(c ^ chars[index++ % chars.length]));
            ++i;
        }
        return String.valueOf(builder);
    }

    // Base64-decodes the input and decrypts it with a key derived from a digest of the given key.
    private static String decryptCipher(String data, String key) {
        try {
            // The digest of the key's UTF-8 bytes becomes the raw key material, so the key is as
            // long as the digest.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)) , "");
            Cipher cipher = Cipher.getInstance("");
            // ints[4] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
            cipher.init(DatabaseConfig.ints[4], secretKeySpec);
            // doFinal decrypts all of the decoded ciphertext in one call, and the plaintext bytes
            // are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    // Same as decryptCipher, but with DES and the digest truncated to the DES key length.
    private static String decryptDes(String data, String key) {
        try {
            // Arrays.copyOf keeps the first ints[11] digest bytes, and would pad with zero bytes
            // if the digest were shorter.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), DatabaseConfig.ints[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // This uses the same mode constant as decryptCipher, so this cipher also decrypts.
            cipher.init(DatabaseConfig.ints[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    // Resolves an encoded member spec into a constant call site; the length of the last part selects the kind of lookup.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteIndex, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // String.split treats the separator as a regular expression, so regex metacharacters
            // in it change how specs split. A spec with fewer than four parts throws
            // ArrayIndexOutOfBoundsException when split[ints[5]] is read, and the catch below
            // handles it.
            final String[] split = DatabaseConfig.linkSpecs[Integer.parseInt(siteIndex)].split(DatabaseConfig.strings[DatabaseConfig.ints[9]]);
            // One-argument Class.forName loads the class through this class's defining loader and
            // initializes it.
            final Class<?> clazz = Class.forName(split[DatabaseConfig.ints[1]]);
            final String name = split[DatabaseConfig.ints[0]];
            MethodHandle methodHandle = null;
            // The length of the kind marker, not its content, picks the lookup. Example: a
            // two-char marker equals ints[4] and gives findVirtual, a one-char or empty marker
            // gives findStatic, and a three-char marker equals ints[5] and gives an instance
            // getter.
            final int length = split[DatabaseConfig.ints[5]].length();
            if (length <= DatabaseConfig.ints[4]) {
                // For methods, the third part is a JVM method descriptor such as
                // (Ljava/lang/String;)V, and its types are resolved through this class's loader.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[DatabaseConfig.ints[4]], DatabaseConfig.class.getClassLoader());
                if (length == DatabaseConfig.ints[4]) {
                    // A findVirtual handle takes the receiver as an extra first parameter. That is
                    // how an instance member can match a site type whose first parameter is the
                    // object, such as (DatabaseConfig)String.
                    methodHandle = lookup.findVirtual(clazz, name, descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(clazz, name, descriptor);
                }
            }
            else {
                // For fields, the third part is a decimal index into classes instead of a
                // descriptor. A non-numeric value makes parseInt throw, and an index outside the
                // array throws too; the catch below handles both.
                final Class fieldType = DatabaseConfig.classes[Integer.parseInt(split[DatabaseConfig.ints[4]])];
                if (length == DatabaseConfig.ints[5]) {
                    // An instance getter handle takes the object and returns the field value.
                    methodHandle = lookup.findGetter(clazz, name, fieldType);
                }
                else if (length == DatabaseConfig.ints[6]) {
                    // A static getter handle has no receiver parameter and takes no arguments.
                    methodHandle = lookup.findStaticGetter(clazz, name, fieldType);
                }
                else if (length == DatabaseConfig.ints[7]) {
                    // An instance setter handle takes the object and the new value.
                    methodHandle = lookup.findSetter(clazz, name, fieldType);
                }
                else {
                    // Any marker longer than two chars that equals none of ints[5], ints[6] or
                    // ints[7] ends up here.
                    methodHandle = lookup.findStaticSetter(clazz, name, fieldType);
                }
            }
            // A ConstantCallSite's target can never change, and Linkage then caches the site, so
            // each cell looks up its member only once.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Returning null is not the end of it: Linkage.site rejects the null with a
            // ClassCastException, which it wraps in BootstrapMethodError. A failed lookup
            // therefore still reaches the calling link method as a LinkageError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * These fields are public and final, so callers can read them directly. The getters below go
     * through linked handles instead, and null values are kept as given.
     */
    public final String address;
    public final Integer port;
    public final String username;
    public final String password;
    public final String database;
    public final String authDatabase;

    /**
     * Stores the six arguments as given, with no checks; null is accepted for any of them, and
     * hashCode and equals handle null explicitly.
     */
    public DatabaseConfig(final String address, final Integer port, final String username, final String password, final String database, final String authDatabase) {
        this.address = address;
        this.port = port;
        this.username = username;
        this.password = password;
        this.database = database;
        this.authDatabase = authDatabase;
    }

    /**
     * Delegates to linkGetDatabase, which invokes the target linked in cell 0 with this instance.
     */
    public String getDatabase() {
        return linkGetDatabase(this);
    }

    /**
     * Delegates to the target linked in cell 2. The return type is the boxed Integer because the
     * site type is (DatabaseConfig)Integer and invokeExact does neither boxing nor unboxing.
     */
    public Integer getPort() {
        return linkGetPort(this);
    }

    @Override
    public String toString() {
        // Nested calls run innermost first. The output order is strings[ints[1]], address,
        // strings[ints[0]], port, strings[ints[4]], username, strings[ints[5]], password,
        // strings[ints[6]], database, strings[ints[7]], authDatabase, strings[ints[8]]. Each value
        // comes from its linkToString method, and appendSegment numbers count down as the text
        // grows. The builder returned by each step feeds the next, and buildString produces the
        // final String. The port goes through appendValue because its parameter is Object.
        return buildString(appendSegment1(appendSegment2(appendSegment3(appendSegment4(appendSegment5(appendSegment6(appendSegment7(appendSegment8(appendSegment9(appendValue(appendSegment10(appendSegment11(appendSegment12(new StringBuilder(), DatabaseConfig.strings[DatabaseConfig.ints[1]]), linkToStringAddress(this)), DatabaseConfig.strings[DatabaseConfig.ints[0]]), linkToStringPort(this)), DatabaseConfig.strings[DatabaseConfig.ints[4]]), linkToStringUsername(this)), DatabaseConfig.strings[DatabaseConfig.ints[5]]), linkToStringPassword(this)), DatabaseConfig.strings[DatabaseConfig.ints[6]]), linkToStringDatabase(this)), DatabaseConfig.strings[DatabaseConfig.ints[7]]), linkToStringAuthDatabase(this)), DatabaseConfig.strings[DatabaseConfig.ints[8]]));
    }

    @Override
    public int hashCode() {
        final int prime = DatabaseConfig.ints[2];
        // The hash starts at ints[0] (1). For each field in the order port, address, username,
        // password, database, authDatabase, result becomes result * ints[2] + fieldHash, with
        // ints[3] used for a null field. Example with multiplier P and null constant N: a null
        // port gives P + N, then an address hashing to h gives (P + N) * P + h. Int arithmetic
        // wraps on overflow.
        int result = DatabaseConfig.ints[0];
        // The port is read through its own cell (23), separate from the getter and toString cells.
        // It is held as Object so the call matches hashOfPort's (Object)int site type exactly.
        final Object portValue = linkHashPort(this);
        final int portBase = result * DatabaseConfig.ints[2];
        int portHash;
        // A null value skips the linked hash call, so hashOfPort receives only non-null values.
        if (portValue == null) {
            portHash = DatabaseConfig.ints[3];
        }
        else {
            portHash = hashOfPort(portValue);
        }
        final int afterPort = portBase + portHash;
        // The address follows the same step, read from cell 25 and hashed through cell 26.
        final Object addressValue = linkHashAddress(this);
        final int addressBase = afterPort * DatabaseConfig.ints[2];
        int addressHash;
        if (addressValue == null) {
            addressHash = DatabaseConfig.ints[3];
        }
        else {
            addressHash = hashOfAddress(addressValue);
        }
        final int afterAddress = addressBase + addressHash;
        // The username follows the same step, read from cell 27 and hashed through cell 28.
        final Object usernameValue = linkHashUsername(this);
        final int usernameBase = afterAddress * DatabaseConfig.ints[2];
        int usernameHash;
        if (usernameValue == null) {
            usernameHash = DatabaseConfig.ints[3];
        }
        else {
            usernameHash = hashOfUsername(usernameValue);
        }
        final int afterUsername = usernameBase + usernameHash;
        // The password follows the same step, read from cell 29 and hashed through cell 30.
        final Object passwordValue = linkHashPassword(this);
        final int passwordBase = afterUsername * DatabaseConfig.ints[2];
        int passwordHash;
        if (passwordValue == null) {
            passwordHash = DatabaseConfig.ints[3];
        }
        else {
            passwordHash = hashOfPassword(passwordValue);
        }
        final int afterPassword = passwordBase + passwordHash;
        // The database follows the same step, read from cell 31 and hashed through cell 32.
        final Object databaseValue = linkHashDatabase(this);
        final int databaseBase = afterPassword * DatabaseConfig.ints[2];
        int databaseHash;
        if (databaseValue == null) {
            databaseHash = DatabaseConfig.ints[3];
        }
        else {
            databaseHash = hashOfDatabase(databaseValue);
        }
        final int afterDatabase = databaseBase + databaseHash;
        // The authentication database is last, read from cell 33 and hashed through cell 34. Its
        // sum is returned without a further multiply.
        final Object authDatabaseValue = linkHashAuthDatabase(this);
        final int authDatabaseBase = afterDatabase * DatabaseConfig.ints[2];
        int authDatabaseHash;
        if (authDatabaseValue == null) {
            authDatabaseHash = DatabaseConfig.ints[3];
        }
        else {
            authDatabaseHash = hashOfAuthDatabase(authDatabaseValue);
        }
        // The field order here differs from toString but matches equals. hashCode agrees with
        // equals only as far as each linked hash agrees with the linked equality check for the
        // same field.
        return authDatabaseBase + authDatabaseHash;
    }

    public String getAuthDatabase() {
        return linkGetAuthDatabase(this);
    }

    public String getAddress() {
        return linkGetAddress(this);
    }

    @Override
    public boolean equals(final Object o) {
        // Identity shortcut: ints[0] is 1, so comparing an object with itself returns true without
        // reading any field.
        if (o == this) {
            return DatabaseConfig.ints[0] != 0;
        }
        // Arguments that are not a DatabaseConfig, including null, fail instanceof and return the
        // same ints[1]-based result as every mismatch below.
        if (!(o instanceof DatabaseConfig)) {
            return DatabaseConfig.ints[1] != 0;
        }
        final DatabaseConfig other = (DatabaseConfig)o;
        // linkCanEqual receives the other object first and this one second, so the acceptance
        // check runs from the other side. A subclass that narrows what it accepts then keeps
        // equality symmetric.
        if (!linkCanEqual(other, this)) {
            return DatabaseConfig.ints[1] != 0;
        }
        // Each field is fetched from both sides through separate cells (port: 38 and 39) and
        // compared with nulls handled: both null continues, and only this side null fails.
        // Otherwise equalsPort decides, and it may get a null second argument.
        final Object thisPort = linkThisPort(this);
        final Object otherPort = linkOtherPort(other);
        if (thisPort == null) {
            if (otherPort != null) {
                return DatabaseConfig.ints[1] != 0;
            }
        }
        else if (!equalsPort(thisPort, otherPort)) {
            return DatabaseConfig.ints[1] != 0;
        }
        // The address uses cells 41 and 42 to read and 43 to compare, with the same null handling.
        final Object thisAddress = linkThisAddress(this);
        final Object otherAddress = linkOtherAddress(other);
        if (thisAddress == null) {
            if (otherAddress != null) {
                return DatabaseConfig.ints[1] != 0;
            }
        }
        else if (!equalsAddress(thisAddress, otherAddress)) {
            return DatabaseConfig.ints[1] != 0;
        }
        // The username uses cells 44 and 45 to read and 46 to compare.
        final Object thisUsername = linkThisUsername(this);
        final Object otherUsername = linkOtherUsername(other);
        if (thisUsername == null) {
            if (otherUsername != null) {
                return DatabaseConfig.ints[1] != 0;
            }
        }
        else if (!equalsUsername(thisUsername, otherUsername)) {
            return DatabaseConfig.ints[1] != 0;
        }
        // The password uses cells 47 and 48 to read and 49 to compare.
        final Object thisPassword = linkThisPassword(this);
        final Object otherPassword = linkOtherPassword(other);
        if (thisPassword == null) {
            if (otherPassword != null) {
                return DatabaseConfig.ints[1] != 0;
            }
        }
        else if (!equalsPassword(thisPassword, otherPassword)) {
            return DatabaseConfig.ints[1] != 0;
        }
        // The database uses cells 50 and 51 to read and 52 to compare.
        final Object thisDatabase = linkThisDatabase(this);
        final Object otherDatabase = linkOtherDatabase(other);
        if (thisDatabase == null) {
            if (otherDatabase != null) {
                return DatabaseConfig.ints[1] != 0;
            }
        }
        else if (!equalsDatabase(thisDatabase, otherDatabase)) {
            return DatabaseConfig.ints[1] != 0;
        }
        // The authentication database uses cells 53 and 54 to read and 55 to compare. It is the
        // last field checked.
        final Object thisAuthDatabase = linkThisAuthDatabase(this);
        final Object otherAuthDatabase = linkOtherAuthDatabase(other);
        if (thisAuthDatabase == null) {
            if (otherAuthDatabase != null) {
                return DatabaseConfig.ints[1] != 0;
            }
        }
        else if (!equalsAuthDatabase(thisAuthDatabase, otherAuthDatabase)) {
            return DatabaseConfig.ints[1] != 0;
        }
        // This is reached only when all six fields matched, and it returns true since ints[0] is
        // 1.
        return DatabaseConfig.ints[0] != 0;
    }

    /**
     * Delegates to the target linked in cell 56.
     */
    public String getUsername() {
        return linkGetUsername(this);
    }

    /**
     * Accepts any DatabaseConfig, subclasses included, and returns false for null because
     * instanceof is false for null.
     */
    public boolean canEqual(final Object o) {
        return o instanceof DatabaseConfig;
    }

    /**
     * Delegates to the target linked in cell 57.
     */
    public String getPassword() {
        return linkGetPassword(this);
    }

    /**
     * All link methods share this pattern. Read the method's cell; if it is empty, build the call
     * site and store it with keep, or store the LinkageError; then invokeExact the target. Only
     * LinkageError is cached, so any other Error thrown while linking propagates and the next call
     * tries again.
     */
    private static String linkGetDatabase(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // MethodHandles.lookup() is this class's full-privilege lookup. typeGetString is
                // both the expected type and the type Linkage.site checks the target against.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                // Storing the error makes every later call fail the same way through Linkage.get,
                // without linking again.
                linkage = Linkage.keep(0,null,error);
            }
        }
        try {
            // invokeExact requires the call's static types to equal the target type. The String
            // cast and DatabaseConfig argument match (DatabaseConfig)String; changing either
            // throws WrongMethodTypeException.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            // pass rethrows t unchanged, checked exceptions included. The throw keyword only
            // satisfies the compiler, because pass itself throws.
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves, once and in cell 1, a static method of this class typed (Lookup, String,
     * MethodType)CallSite, the same shape as bootstrap. Every link method uses this handle to
     * build its call site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,MethodHandles.lookup().findStatic(DatabaseConfig.class, "", typeBootstrap()), null);
            }
            catch (ReflectiveOperationException error) {
                // findStatic reports a missing or inaccessible method as a
                // ReflectiveOperationException. failure turns it into the matching LinkageError so
                // the cell holds an error that Linkage.get can rethrow.
                linkage = Linkage.keep(1,null,Linkage.failure(error));
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(1,null,error);
            }
        }
        // get returns the handle or rethrows the cached error. A failed lookup here therefore
        // makes every later site creation fail too.
        return (MethodHandle) linkage.get();
    }

    /**
     * This is the type findStatic must match, and Linkage.site passes the three arguments in this
     * order.
     */
    private static MethodType typeBootstrap() {
        final Class<?>[] parameterTypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * (DatabaseConfig)String takes one instance and returns a String. Every String-valued site
     * that reads a field of an instance uses it.
     */
    private static MethodType typeGetString() {
        final Class<?>[] parameterTypes = { DatabaseConfig.class };
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Links cell 2 with the Integer-returning site type; getPort is its only caller.
     */
    private static Integer linkGetPort(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetInteger()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(2,null,error);
            }
        }
        try {
            // The cast is to Integer, not int, because the site returns the boxed type; casting to
            // int would change the call type and fail invokeExact.
            return (Integer) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (DatabaseConfig)Integer is used by the port sites in cells 2, 18, 23, 38 and 39.
     */
    private static MethodType typeGetInteger() {
        final Class<?>[] parameterTypes = { DatabaseConfig.class };
        return MethodType.methodType(Integer.class, parameterTypes);
    }

    /**
     * Final step of toString: it passes the finished builder to the target in cell 3 and returns
     * the String result.
     */
    private static String buildString(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBuildString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(3,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (StringBuilder)String is used only by the cell 3 site.
     */
    private static MethodType typeBuildString() {
        final Class<?>[] parameterTypes = { StringBuilder.class };
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Last segment call in toString: it passes the builder and strings[ints[8]] to cell 4's target
     * and returns the builder that then goes to buildString.
     */
    private static StringBuilder appendSegment1(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(4,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (StringBuilder, String)StringBuilder is shared by the twelve String-segment sites in cells 4
     * to 12 and 14 to 16.
     */
    private static MethodType typeAppendString() {
        final Class<?>[] parameterTypes = { StringBuilder.class, String.class };
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }

    /**
     * Cell 5: toString passes the builder and the authentication database value from
     * linkToStringAuthDatabase.
     */
    private static StringBuilder appendSegment2(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(5,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 6: toString passes the builder and strings[ints[7]], which comes just before the
     * authentication database value.
     */
    private static StringBuilder appendSegment3(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(6,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 7: toString passes the builder and the database value from linkToStringDatabase.
     */
    private static StringBuilder appendSegment4(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(7,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 8: toString passes the builder and strings[ints[6]], which comes just before the
     * database value.
     */
    private static StringBuilder appendSegment5(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(8,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 9: toString passes the builder and the password value from linkToStringPassword.
     */
    private static StringBuilder appendSegment6(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(9,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 10: toString passes the builder and strings[ints[5]], which comes just before the
     * password value.
     */
    private static StringBuilder appendSegment7(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(10,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 11: toString passes the builder and the username value from linkToStringUsername.
     */
    private static StringBuilder appendSegment8(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(11,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 12: toString passes the builder and strings[ints[4]], which comes just before the
     * username value.
     */
    private static StringBuilder appendSegment9(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(12,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 13 takes an Object, so the Integer from linkToStringPort reaches invokeExact under the
     * static type Object that typeAppendObject requires.
     */
    private static StringBuilder appendValue(final StringBuilder sb, final Object value) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendObject()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(13,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, value);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (StringBuilder, Object)StringBuilder is used only by the cell 13 site.
     */
    private static MethodType typeAppendObject() {
        final Class<?>[] parameterTypes = { StringBuilder.class, Object.class };
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }

    /**
     * Cell 14: toString passes the builder and strings[ints[0]], which comes just before the port
     * value.
     */
    private static StringBuilder appendSegment10(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(14,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 15: toString passes the builder and the address value from linkToStringAddress.
     */
    private static StringBuilder appendSegment11(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(15,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16 is the first call in toString; it receives the new empty builder and
     * strings[ints[1]].
     */
    private static StringBuilder appendSegment12(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(16,null,error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17 reads the address for toString. It is separate from the getter's cell 36, so each is
     * linked on its own first use.
     */
    private static String linkToStringAddress(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(17,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18 reads the port for toString, with the Integer site type.
     */
    private static Integer linkToStringPort(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetInteger()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(18,null,error);
            }
        }
        try {
            return (Integer) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19 reads the username for toString.
     */
    private static String linkToStringUsername(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(19,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 20 reads the password for toString.
     */
    private static String linkToStringPassword(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(20,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21 reads the database for toString.
     */
    private static String linkToStringDatabase(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(21,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22 reads the authentication database for toString.
     */
    private static String linkToStringAuthDatabase(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(22,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 23 reads the port for hashCode. The Integer result is stored as Object before hashing.
     */
    private static Integer linkHashPort(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetInteger()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(23,null,error);
            }
        }
        try {
            return (Integer) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 24 hashes the port. The site returns primitive int, so the cast is (int), and hashCode
     * calls it only with a non-null value.
     */
    private static int hashOfPort(final Object value) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeHashOf()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(24,null,error);
            }
        }
        try {
            return (int) ((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Integer.TYPE is the primitive int class, so the target must return int rather than Integer.
     */
    private static MethodType typeHashOf() {
        final Class<?>[] parameterTypes = { Object.class };
        return MethodType.methodType(Integer.TYPE, parameterTypes);
    }

    /**
     * Cell 25 reads the address for hashCode.
     */
    private static String linkHashAddress(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(25,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 26 hashes a non-null address value passed as Object.
     */
    private static int hashOfAddress(final Object value) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeHashOf()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(26,null,error);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 27 reads the username for hashCode.
     */
    private static String linkHashUsername(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(27,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 28 hashes a non-null username value.
     */
    private static int hashOfUsername(final Object value) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeHashOf()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(28,null,error);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 29 reads the password for hashCode.
     */
    private static String linkHashPassword(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(29,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30 hashes a non-null password value.
     */
    private static int hashOfPassword(final Object value) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeHashOf()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(30,null,error);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 31 reads the database for hashCode.
     */
    private static String linkHashDatabase(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(31,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 32 hashes a non-null database value.
     */
    private static int hashOfDatabase(final Object value) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeHashOf()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(32,null,error);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 33 reads the authentication database for hashCode.
     */
    private static String linkHashAuthDatabase(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(33,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 34 hashes a non-null authentication database value; it is the last hash step.
     */
    private static int hashOfAuthDatabase(final Object value) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeHashOf()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(34,null,error);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 35 backs getAuthDatabase.
     */
    private static String linkGetAuthDatabase(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(35,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 36 backs getAddress.
     */
    private static String linkGetAddress(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(36,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The parameters are (config, other) to match typeCanEqual. equals passes the other object as
     * config and itself as other.
     */
    private static boolean linkCanEqual(final DatabaseConfig config, final Object other) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeCanEqual()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(37,null,error);
            }
        }
        try {
            return (boolean) ((CallSite)linkage.get()).getTarget().invokeExact(config, other);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Boolean.TYPE is primitive boolean, so the target must return boolean, not Boolean.
     */
    private static MethodType typeCanEqual() {
        final Class<?>[] parameterTypes = { DatabaseConfig.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, parameterTypes);
    }

    /**
     * Cell 38 reads this object's port for equals.
     */
    private static Integer linkThisPort(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetInteger()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(38,null,error);
            }
        }
        try {
            return (Integer) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 39 reads the other object's port for equals. It has its own cell even though the site
     * type is the same as cell 38's.
     */
    private static Integer linkOtherPort(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetInteger()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(39,null,error);
            }
        }
        try {
            return (Integer) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 40 compares ports. Both parameters are Object to fit typeEquals; the first is never
     * null here, but the second may be.
     */
    private static boolean equalsPort(final Object first, final Object second) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEquals()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(40,null,error);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * (Object, Object)boolean is shared by the six field comparisons in cells 40, 43, 46, 49, 52
     * and 55.
     */
    private static MethodType typeEquals() {
        final Class<?>[] parameterTypes = { Object.class, Object.class };
        return MethodType.methodType(Boolean.TYPE, parameterTypes);
    }

    /**
     * Cell 41 reads this object's address for equals.
     */
    private static String linkThisAddress(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(41,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 42 reads the other object's address for equals.
     */
    private static String linkOtherAddress(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(42,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 43 compares addresses; it is called only when this side's address is non-null.
     */
    private static boolean equalsAddress(final Object first, final Object second) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEquals()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(43,null,error);
            }
        }
        try {
            return (boolean) ((CallSite)linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 44 reads this object's username for equals.
     */
    private static String linkThisUsername(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(44,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 45 reads the other object's username for equals.
     */
    private static String linkOtherUsername(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(45,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 46 compares usernames; it is called only when this side's username is non-null.
     */
    private static boolean equalsUsername(final Object first, final Object second) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEquals()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(46,null,error);
            }
        }
        try {
            return (boolean) ((CallSite)linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 47 reads this object's password for equals.
     */
    private static String linkThisPassword(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(47,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 48 reads the other object's password for equals.
     */
    private static String linkOtherPassword(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(48,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 49 compares passwords; it is called only when this side's password is non-null.
     */
    private static boolean equalsPassword(final Object first, final Object second) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEquals()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(49,null,error);
            }
        }
        try {
            return (boolean) ((CallSite)linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 50 reads this object's database for equals.
     */
    private static String linkThisDatabase(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(50,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 51 reads the other object's database for equals.
     */
    private static String linkOtherDatabase(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(51,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 52 compares databases; it is called only when this side's database is non-null.
     */
    private static boolean equalsDatabase(final Object first, final Object second) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEquals()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(52,null,error);
            }
        }
        try {
            return (boolean) ((CallSite)linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 53 reads this object's authentication database for equals.
     */
    private static String linkThisAuthDatabase(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(53,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 54 reads the other object's authentication database for equals.
     */
    private static String linkOtherAuthDatabase(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(54,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 55 compares authentication databases and is the last check before equals returns true.
     */
    private static boolean equalsAuthDatabase(final Object first, final Object second) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEquals()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(55,null,error);
            }
        }
        try {
            return (boolean) ((CallSite)linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 56 backs getUsername.
     */
    private static String linkGetUsername(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(56,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 57, the highest index, backs getPassword.
     */
    private static String linkGetPassword(final DatabaseConfig databaseConfig) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(57,null,error);
            }
        }
        try {
            return (String) ((CallSite)linkage.get()).getTarget().invokeExact(databaseConfig);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Lazily linked call-site cache with one cell per site; a linkage failure is kept and rethrown on each use.
    private static final class Linkage
    {
        /**
         * There is one slot per link method, indices 0 to 57. A slot changes from null to a
         * Linkage at most once and is not cleared.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * In every keep call, exactly one of value and error is null. value holds a CallSite, or
         * in cell 1 the bootstrap MethodHandle; error holds the LinkageError raised while linking.
         */
        final Object value;
        final LinkageError error;
        Linkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        static
        {
            // The 58 slots match cell indices 0 to 57. A link method using a higher index would
            // throw IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<Linkage>(58);
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet installs only into an empty slot. When two threads link the same site
            // at once, the first stored Linkage wins, both get it back, and the other result is
            // dropped.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // The cached error is rethrown as the same instance on every call, so its stack trace
            // points at the first failed link, not the current caller.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // invokeWithArguments spreads the array into the handle's parameters: lookup, site
                // string, expected type.
                final Object callSite = methodHandle.invokeWithArguments(array);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the expected MethodType. Comparing it with the target's type rejects
                // a spec that resolved to a member of the wrong shape before invokeExact is ever
                // reached.
                if (!((CallSite)callSite).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            }
            catch (Error error) {
                // Errors, LinkageError included, pass through unwrapped so the link methods'
                // LinkageError catch can store them.
                throw error;
            }
            catch (Throwable t) {
                // Anything else is wrapped in BootstrapMethodError, a LinkageError, so it is
                // cached as well. This includes the ClassCastException and
                // WrongMethodTypeException thrown above and checked exceptions from the bootstrap.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError already present as the cause is returned as is. Otherwise the exception
         * type picks the error: IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the exception's own cause when it has one, or else the
            // exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * T is erased, so the cast is unchecked and t is thrown unchanged, even when it is a
         * checked exception. The RuntimeException return type exists only so callers can write
         * throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
