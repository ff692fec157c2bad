/*
 * Binds a verification type to a player and works with the BSON Document reached through that
 * player, combining it with a string derived from the type. Every public operation is a chain of
 * private static helpers. On first use, each helper links to a method handle that the bootstrap
 * routine builds from a table of member descriptions, then caches the call site or its linkage
 * error in the shared CallLinkage cells. The static block fills the integer table, then the string
 * table, then the member and class tables, because each step indexes with the tables before it.
 * Equality, hashing and the text form use only the type and the player.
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
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

public class VerificationObject {

    /**
     * Assigned once by the constructor with no null check. equals and hashCode test for a null
     * player explicitly, so a null player still compares and hashes without throwing.
     */
    public final APIPlayer apiPlayer;
    /**
     * Like apiPlayer, this is assigned only in the constructor and never changed, so the inputs to
     * equals and hashCode stay fixed for the object's life.
     */
    public final VerificationType type;

    static {
        // Order matters. Both later steps read intConstants for every array size and index, and
        // initMemberNames copies entries out of stringConstants, so swapping any two calls would
        // index into an array that is still null.
        initIntConstants();
        initStringConstants();
        initMemberNames();
    }
    
    /**
     * Returns false at once when the first linked check fails. Otherwise it fetches a Document and
     * returns true, unless that Document's integer result is 1 and the second check against
     * stringConstants[0] also holds.
     */
    public boolean hasVerification(){
        // The left argument walks this → APIPlayer → DatabasePlayer → Document, and the right
        // walks this → VerificationType → String → String. The boolean from linkedCall0 gates the
        // rest. intConstants[0] is 0, so the early return is false.
        if(!linkedCall0(linkedCall1(linkedCall2(linkedCall3(this))), linkedCall4(linkedCall5(linkedCall6(this))))) return (intConstants[0]!=0);
        // Uses the same two chains as the gate above, through separate cells. linkedCall7 takes
        // the derived String first and the player's Document second, and returns the Document
        // inspected below.
        Document data = linkedCall7(linkedCall8(linkedCall9(linkedCall10(this))), linkedCall11(linkedCall12(linkedCall13(this))));
        // Trace with intConstants[0] = 0 and intConstants[1] = 1. If linkedCall14 gives 1 and
        // linkedCall15 is true, the ternary picks 0, 0 & 1 is 0, and the method returns false. Any
        // other combination picks 1 and returns true. Because of &&, linkedCall15 runs only when
        // the integer check passes.
        return (((linkedCall14(data)==intConstants[1]&&(linkedCall15(data, stringConstants[intConstants[0]]))) ? intConstants[0]:intConstants[1])&intConstants[1])!=0;
    }

    /**
     * Sends the player's DatabasePlayer and a one-element array holding stringConstants[1] to a
     * void linked call. Nothing is returned, and any failure in the target propagates unwrapped
     * through CallLinkage.pass.
     */
    public void update(){
        linkedCall18(linkedCall16(linkedCall17(this)), new String[]{stringConstants[intConstants[1]]});
    }

    public VerificationType getType(){
        // Goes through cell 50 rather than reading the field directly, so it throws the cached
        // linkage error if that site could not be linked.
        return linkedCall49(this);
    }
    public APIPlayer getApiPlayer(){
        // Uses cell 22. equals, hashCode and toString fetch the player through their own cells,
        // not through this method.
        return linkedCall21(this);
    }
    public Document getData(){
        // Built exactly like the Document fetch in hasVerification, but through cells 51 to 57, so
        // each public method links, and can fail, independently of the others.
        return linkedCall50(linkedCall51(linkedCall52(linkedCall53(this))), linkedCall54(linkedCall55(linkedCall56(this))));
    }
    public String getString(String key){
        // Two steps: a Document obtained from this object, then a String lookup on it. The
        // caller's key is passed at the site's Object-typed parameter.
        return linkedCall22(linkedCall23(this), key);
    }
    public <T> T get(String key, Class<T> clazz){
        // The cast to T is erased, so a value of the wrong class is not caught here. A
        // ClassCastException appears only where the caller uses the result as T.
        return (T) linkedCall19(linkedCall20(this), key, clazz);
    }
    public void update(String key, Object value){
        // The guard runs first. When linkedCall24 reports false, a new empty Document is handed to
        // linkedCall25 together with the player's Document and the type-derived string, before the
        // key is written on the next step.
        if(!linkedCall24(this)){
            linkedCall25(linkedCall26(linkedCall27(linkedCall28(this))), linkedCall29(linkedCall30(linkedCall31(this))), new Document());
        }
        // Writes through the Document that linkedCall33 returns for this object. The Document
        // returned by linkedCall32 is discarded.
        linkedCall32(linkedCall33(this), key, value);
    }
    public void delete(){
        // Passes the player's Document and the type-derived string to a linked call whose Object
        // result is discarded.
        linkedCall57(linkedCall58(linkedCall59(linkedCall60(this))), linkedCall61(linkedCall62(linkedCall63(this))));
    }

    @Override
    public boolean equals(final Object o) {
        // intConstants[1] is 1, so the same instance always compares equal.
        if (o == this) return (intConstants[1]!=0);
        // This also covers null, because null instanceof anything is false. intConstants[0] is 0,
        // so the result is false.
        if (!(o instanceof VerificationObject)) return (intConstants[0]!=0);
        final VerificationObject other = (VerificationObject)o;
        // The linked call receives other first and this second. A false result ends the comparison
        // before either value is read.
        if (!linkedCall42(other, this)) return (intConstants[0]!=0);
        final Object this$type = linkedCall43(this);
        final Object other$type = linkedCall44(other);
        // The labelled block lets a matching type fall through to the player check, while any
        // mismatch reaches the false return at its end.
        Label_0065: {
            // Two null types count as equal.
            if (this$type == null) {
                if (other$type == null) {
                    break Label_0065;
                }
            }
            else if (linkedCall45(this$type, other$type)) {
                break Label_0065;
            }
            // Reached when exactly one type is null, or when linkedCall45 reports that the two
            // differ.
            return (intConstants[0]!=0);
        }
        // Players follow the same rules as types: both null is equal, one null is unequal, and
        // otherwise linkedCall48 decides.
        final Object this$apiPlayer = linkedCall46(this);
        final Object other$apiPlayer = linkedCall47(other);
        if (this$apiPlayer == null) {
            if (other$apiPlayer == null) {
                return (intConstants[1]!=0);
            }
        }
        else if (linkedCall48(this$apiPlayer, other$apiPlayer)) {
            return (intConstants[1]!=0);
        }
        return (intConstants[0]!=0);
    }
    public boolean canEqual(final Object other) {
        // A plain instanceof, so any subclass instance is accepted here.
        return other instanceof VerificationObject;
    }
    @Override
    public int hashCode() {
        // intConstants[2] is 0x0A ^ 0x31 = 0x3B, which is 59.
        final int PRIME = intConstants[2];
        // The seed is intConstants[1], which is 1.
        int result = intConstants[1];
        final Object $type = linkedCall64(this);
        // A null type contributes intConstants[3], which is 0x6D ^ 0x46 = 0x2B, or 43. Otherwise
        // linkedCall65 supplies the type's hash.
        result = result * intConstants[2] + (($type == null)?intConstants[3]:linkedCall65($type));
        final Object $apiPlayer = linkedCall66(this);
        // Worked example with both fields null: (1 × 59 + 43) × 59 + 43 = 102 × 59 + 43 = 6061.
        // Larger hashes wrap silently under int arithmetic.
        result = result * intConstants[2] + (($apiPlayer == null)?intConstants[3]:linkedCall67($apiPlayer));
        return result;
    }
    @Override
    public String toString() {
        // Built inside out. A new StringBuilder gets stringConstants[2], then the type, then
        // stringConstants[3], then the player, then stringConstants[4]. linkedCall34 then turns
        // the builder into the String. Every append runs through its own cell.
        return linkedCall34(linkedCall35(linkedCall36(linkedCall37(linkedCall38(linkedCall39(new StringBuilder(), stringConstants[intConstants[4]]), linkedCall40(this)), stringConstants[intConstants[5]]), linkedCall41(this)), stringConstants[intConstants[6]]));
    }

    
    /**
     * Fills the 33-entry table that every other index comes from. Entries built from string
     * lengths are direct: slot 1 is 1, slot 4 is 2 and slot 5 is 3. Changing any entry moves reads
     * in the string, member and class tables.
     */
    private static void initIntConstants() {
        intConstants = new int[33];
        // Both XOR pairs give 0x39, and x & ~x is 0, so slot 0 holds 0.
        intConstants[0] = (0xAE ^ 0x97) & ~(0x55 ^ 0x6C);
        intConstants[1] = " ".length();
        intConstants[2] = 0xA ^ 0x31;
        intConstants[3] = 0xDA ^ 0xB7 ^ (0xDE ^ 0x98);
        intConstants[4] = "  ".length();
        intConstants[5] = "   ".length();
        // 0x67 ^ 0x63 = 4, the code that bootstrap treats as a static getter. This slot also
        // indexes the last toString piece.
        intConstants[6] = 0x27 ^ 0x40 ^ (0xA2 ^ 0xC1);
        // 0x0F ^ 0x0A = 5. Bootstrap uses it as the instance-setter code, and as the index of its
        // separator string.
        intConstants[7] = 0x87 ^ 0x88 ^ (0x38 ^ 0x32);
        // 0xA4 ^ 0xBC = 0x18, so memberNames gets 24 slots.
        intConstants[8] = 0xA4 ^ 0xBC;
        intConstants[9] = 12 + 62 - 53 + 151 ^ 22 + 104 - -18 + 46;
        intConstants[10] = 0x13 ^ 0x15;
        intConstants[11] = 0x83 ^ 0x8C;
        intConstants[12] = 0x1C ^ 0x1B;
        // 0x37 ^ 0x3F = 8, the number of digest bytes the trimmed-key decryptor keeps.
        intConstants[13] = 0x43 ^ 0x74 ^ (0xB8 ^ 0x87);
        intConstants[14] = 0x41 ^ 0x48;
        intConstants[15] = 0xFF ^ 0xB9 ^ (0xCF ^ 0x98);
        intConstants[16] = 0x8C ^ 0x86;
        intConstants[17] = 0x33 ^ 0x20;
        intConstants[18] = 0x4B ^ 0x45 ^ (0xB ^ 0xE);
        intConstants[19] = 0x81 ^ 0x8A ^ (0x10 ^ 0x17);
        intConstants[20] = 0x4E ^ 0x43;
        intConstants[21] = 177 + 34 - 21 + 21 ^ 98 + 128 - 224 + 196;
        intConstants[22] = 0 ^ 0xE;
        intConstants[23] = 0x18 ^ 0x8;
        intConstants[24] = 0xB6 ^ 0xA2;
        intConstants[25] = 0xB ^ 0x14 ^ (0x7 ^ 0xF);
        intConstants[26] = 0xA ^ 0x1C;
        intConstants[27] = 0x1A ^ 0x33 ^ (0x36 ^ 0x6);
        intConstants[28] = 0x7E ^ 0x64;
        intConstants[29] = 0x32 ^ 0x2A ^ "   ".length();
        intConstants[30] = 0x31 ^ 0x40 ^ (0x2 ^ 0x6F);
        intConstants[31] = 178 + 193 - 174 + 22 ^ 128 + 160 - 104 + 14;
        // 0x40 ^ 0x5E = 0x1E, so stringConstants gets 30 slots.
        intConstants[32] = 0x40 ^ 0x5E;
    }

    private static void initMemberNames() {
        // All 24 slots are filled exactly once, from string slots 6 to 29. Each entry is a
        // reference copy, so a null left by a failed decrypt becomes a null member entry.
        // Bootstrap's split then throws a NullPointerException, which it catches and turns into a
        // null call site.
        memberNames = new String[intConstants[8]];
        memberNames[intConstants[9]] = stringConstants[intConstants[10]];
        memberNames[intConstants[11]] = stringConstants[intConstants[12]];
        memberNames[intConstants[0]] = stringConstants[intConstants[13]];
        memberNames[intConstants[4]] = stringConstants[intConstants[14]];
        memberNames[intConstants[15]] = stringConstants[intConstants[16]];
        memberNames[intConstants[17]] = stringConstants[intConstants[18]];
        memberNames[intConstants[13]] = stringConstants[intConstants[19]];
        memberNames[intConstants[19]] = stringConstants[intConstants[20]];
        memberNames[intConstants[21]] = stringConstants[intConstants[22]];
        memberNames[intConstants[23]] = stringConstants[intConstants[11]];
        memberNames[intConstants[6]] = stringConstants[intConstants[23]];
        memberNames[intConstants[5]] = stringConstants[intConstants[15]];
        memberNames[intConstants[20]] = stringConstants[intConstants[9]];
        memberNames[intConstants[24]] = stringConstants[intConstants[17]];
        memberNames[intConstants[25]] = stringConstants[intConstants[24]];
        memberNames[intConstants[26]] = stringConstants[intConstants[21]];
        memberNames[intConstants[10]] = stringConstants[intConstants[26]];
        memberNames[intConstants[22]] = stringConstants[intConstants[25]];
        memberNames[intConstants[14]] = stringConstants[intConstants[8]];
        memberNames[intConstants[7]] = stringConstants[intConstants[27]];
        memberNames[intConstants[12]] = stringConstants[intConstants[28]];
        memberNames[intConstants[1]] = stringConstants[intConstants[29]];
        memberNames[intConstants[18]] = stringConstants[intConstants[30]];
        memberNames[intConstants[16]] = stringConstants[intConstants[31]];
        // Field types for bootstrap's getter and setter cases, chosen by a decimal index inside
        // the member entry: 1 selects VerificationType and 0 selects APIPlayer.
        classConstants = new Class[intConstants[4]];
        classConstants[intConstants[1]] = VerificationType.class;
        classConstants[intConstants[0]] = APIPlayer.class;
    }

    // Resolves an encoded member reference (class, name, descriptor, access kind) into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        CallSite callSite = null;
        try {
            MethodHandle methodHandle = null;
            // The call-site name must be a decimal index into memberNames. A non-numeric name
            // throws NumberFormatException, which the catch below absorbs. The separator is
            // stringConstants[5], and String.split treats it as a regular expression.
            final String[] splitName = memberNames[Integer.parseInt(name)].split(stringConstants[intConstants[7]]);
            // Class.forName uses this class's defining loader and initializes the target class.
            final Class<?> targetClass = Class.forName(splitName[intConstants[0]]);
            final String targetName = splitName[intConstants[1]];
            // Only the length of the fourth part matters, not its characters. Lengths 0 to 2
            // select methods, and 3 or more select fields.
            final int accessType = splitName[intConstants[5]].length();
            if (accessType <= intConstants[4]) {
                // For methods, the third part is a JVM method descriptor such as
                // (Ljava/lang/String;)V, resolved with this class's loader.
                final MethodType methodType = MethodType.fromMethodDescriptorString(splitName[intConstants[4]], VerificationObject.class.getClassLoader());
                // Length 2 selects findVirtual, whose handle takes the receiver as an extra first
                // parameter. Lengths 0 and 1 select findStatic.
                if (accessType == intConstants[4]) {
                    methodHandle = lookup.findVirtual(targetClass, targetName, methodType);
                }
                else {
                    methodHandle = lookup.findStatic(targetClass, targetName, methodType);
                }
            }
            else {
                // For fields, the third part is a decimal index into classConstants instead of a
                // descriptor.
                final Class<?> fixedType = classConstants[Integer.parseInt(splitName[intConstants[4]])];
                // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
                // any longer length a static setter.
                if (accessType == intConstants[5]) {
                    methodHandle = lookup.findGetter(targetClass, targetName, fixedType);
                }
                else if (accessType == intConstants[6]) {
                    methodHandle = lookup.findStaticGetter(targetClass, targetName, fixedType);
                }
                else if (accessType == intConstants[7]) {
                    methodHandle = lookup.findSetter(targetClass, targetName, fixedType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(targetClass, targetName, fixedType);
                }
            }
            // A ConstantCallSite fixes its target permanently, so a cached cell never changes
            // behaviour.
            callSite = new ConstantCallSite(methodHandle);
        }
        catch (Exception e) {
            // Any failure, including lookup access errors, is printed and becomes a null return.
            // makeCallSite then rejects the null as not a CallSite and raises a
            // BootstrapMethodError.
            e.printStackTrace();
            return null;
        }
        return callSite;
    }

    /**
     * Base64-decodes the input, reads it as UTF-8, then XORs each char with the key's chars,
     * cycling through the key.
     */
    private static String decodeXorBase64(String string, final String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] chars = key.toCharArray();
        // pos starts at slot 0, which holds 0.
        int pos = intConstants[0];
        for (final char c : string.toCharArray()) {
            // With a three-char key, input char 4 is XORed with key char 4 % 3 = 1. pos++ is a
            // post-increment, so the first input char uses key char 0.
            sb.append((char)(c ^ chars[pos++ % chars.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Decrypts Base64 text with a DES key cut from a hash of the second argument. Any failure is
     * printed and yields null, leaving that stringConstants slot null.
     */
    private static String decryptDesTrimmedKey(String string, String s) {
        try {
            // Arrays.copyOf keeps intConstants[13] = 8 bytes, the size DES expects. A digest
            // shorter than 8 bytes would be padded with zeros by copyOf.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), intConstants[13]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // intConstants[4] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[4], secretKeySpec);
            // The input is Base64-decoded before decryption, and the plaintext bytes are read as
            // UTF-8.
            string = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Returns null instead of throwing, so static initialization goes on and the problem
            // surfaces only when the slot is read later.
            string = null;
        }
        return string;
    }

    /**
     * Same flow as decryptDesTrimmedKey, except that the whole digest becomes the key, and the
     * algorithm names come from this method's own literals.
     */
    private static String decryptDesFullKey(String string, String s) {
        try {
            // No truncation here, so the key length equals the digest length.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[4], secretKeySpec);
            string = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            string = null;
        }
        return string;
    }

    private static void initStringConstants() {
        // Each of the 30 indexes is assigned exactly once below. Slots 0 to 5 serve the instance
        // methods and bootstrap directly, and slots 6 to 29 are copied into memberNames.
        stringConstants = new String[intConstants[32]];
        stringConstants[intConstants[0]] = decodeXorBase64("", "");
        stringConstants[intConstants[1]] = decryptDesFullKey("", "");
        stringConstants[intConstants[4]] = decodeXorBase64("", "");
        stringConstants[intConstants[5]] = decodeXorBase64("", "");
        stringConstants[intConstants[6]] = decryptDesFullKey("", "");
        stringConstants[intConstants[7]] = decryptDesFullKey("", "");
        stringConstants[intConstants[10]] = decryptDesFullKey("", "");
        stringConstants[intConstants[12]] = decryptDesTrimmedKey("", "");
        stringConstants[intConstants[13]] = decryptDesTrimmedKey("", "");
        stringConstants[intConstants[14]] = decryptDesTrimmedKey("", "");
        stringConstants[intConstants[16]] = decryptDesTrimmedKey("", "");
        stringConstants[intConstants[18]] = decryptDesTrimmedKey("", "");
        stringConstants[intConstants[19]] = decryptDesFullKey("", "");
        stringConstants[intConstants[20]] = decodeXorBase64("", "");
        stringConstants[intConstants[22]] = decodeXorBase64("", "");
        stringConstants[intConstants[11]] = decodeXorBase64("", "");
        stringConstants[intConstants[23]] = decryptDesFullKey("", "");
        stringConstants[intConstants[15]] = decodeXorBase64("", "");
        stringConstants[intConstants[9]] = decodeXorBase64("", "");
        stringConstants[intConstants[17]] = decryptDesFullKey("", "");
        stringConstants[intConstants[24]] = decryptDesTrimmedKey("", "");
        stringConstants[intConstants[21]] = decryptDesFullKey("", "");
        stringConstants[intConstants[26]] = decryptDesFullKey("", "");
        stringConstants[intConstants[25]] = decodeXorBase64("", "");
        stringConstants[intConstants[8]] = decryptDesTrimmedKey("", "");
        stringConstants[intConstants[27]] = decryptDesTrimmedKey("", "");
        stringConstants[intConstants[28]] = decodeXorBase64("", "");
        stringConstants[intConstants[29]] = decodeXorBase64("", "");
        stringConstants[intConstants[30]] = decodeXorBase64("", "");
        stringConstants[intConstants[31]] = decryptDesFullKey("", "");
    }

    /**
     * No validation: either argument may be null. The static tables are built before any instance
     * can exist.
     */
    public VerificationObject(final VerificationType type, final APIPlayer apiPlayer) {
        this.type = type;
        this.apiPlayer = apiPlayer;
    }

    /**
     * Returns the bootstrap handle, cached in cell 1, a cell that no call site uses. It is looked
     * up as a static method of this class with the type from linkedType0.
     */
    private static MethodHandle linkHandle() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(VerificationObject.class, "", linkedType0()), null);
            } catch (ReflectiveOperationException failure) {
                // The reflective exception is mapped to a matching LinkageError, so the cell
                // always stores an error of one family.
                linked = CallLinkage.keep(1, null, CallLinkage.failure(failure));
            } catch (LinkageError failure) {
                // Once a failure is cached here, every helper that needs the bootstrap rethrows
                // this same error from get.
                linked = CallLinkage.keep(1, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap signature: a lookup, a name and the expected MethodType, returning a CallSite.
     */
    private static MethodType linkedType0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Cell 0. Links (Document, Object) → boolean, the gate at the start of hasVerification. Every
     * linked helper below repeats this pattern: read the cell, link on a miss, then invoke the
     * cached target.
     */
    private static boolean linkedCall0(Document a1, Object a2) {
        CallLinkage linked = CallLinkage.cells.get(0);
        // A plain read. Two threads may both see null and both link, but keep lets only the first
        // store win, and both threads then use the stored entry.
        if (linked == null) {
            try {
                // makeCallSite runs the bootstrap with this class's lookup, the site name and
                // linkedType1, and checks that the target has exactly that type.
                linked = CallLinkage.keep(0, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType1()), null);
            } catch (LinkageError failure) {
                // BootstrapMethodError is a LinkageError, so link failures land here and are
                // cached. Later calls rethrow the error and never retry.
                linked = CallLinkage.keep(0, null, failure);
            }
        }
        try {
            // invokeExact needs the exact static type, so the argument types and the boolean cast
            // must match linkedType1, or a WrongMethodTypeException is thrown.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            // pass rethrows the original Throwable unwrapped, checked exceptions included. The
            // throw keyword only satisfies the compiler.
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by linkedCall0 and linkedCall15.
     */
    private static MethodType linkedType1() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 2. After linkedCall0, each helper uses the cell one above its number, because cell 1
     * holds the bootstrap handle. This one maps a DatabasePlayer to a Document for the gate.
     */
    private static Document linkedCall1(DatabasePlayer a1) {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType2()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(2, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by every DatabasePlayer → Document step: helpers 1, 11, 26, 54 and 58.
     */
    private static MethodType linkedType2() {
        Class<?>[] parameters = {DatabasePlayer.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 3. Maps an APIPlayer to a DatabasePlayer, the middle step of the gate's Document chain.
     */
    private static DatabasePlayer linkedCall2(APIPlayer a1) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType3()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(3, null, failure);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by helpers 2, 12, 16, 27, 55 and 59.
     */
    private static MethodType linkedType3() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(DatabasePlayer.class, parameters);
    }

    /**
     * Cell 4. The first step of the gate's Document chain, from this object to an APIPlayer.
     */
    private static APIPlayer linkedCall3(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType4()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(4, null, failure);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by every VerificationObject → APIPlayer helper: 3, 13, 17, 21, 28, 41, 46, 47, 56, 60
     * and 66.
     */
    private static MethodType linkedType4() {
        Class<?>[] parameters = {VerificationObject.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 5. A String → String step applied to the type's string before it reaches the gate.
     */
    private static String linkedCall4(String a1) {
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType5()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(5, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by helpers 4, 8, 29, 51 and 61.
     */
    private static MethodType linkedType5() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 6. Turns the VerificationType into a String for the gate.
     */
    private static String linkedCall5(VerificationType a1) {
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType6()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(6, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by helpers 5, 9, 30, 52 and 62.
     */
    private static MethodType linkedType6() {
        Class<?>[] parameters = {VerificationType.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 7. Reads the VerificationType from this object at the start of the gate's String chain.
     */
    private static VerificationType linkedCall6(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(7, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType7()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(7, null, failure);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by helpers 6, 10, 31, 40, 43, 44, 49, 53, 63 and 64.
     */
    private static MethodType linkedType7() {
        Class<?>[] parameters = {VerificationObject.class};
        return MethodType.methodType(VerificationType.class, parameters);
    }

    /**
     * Cell 8. Combines the derived String with the player's Document and returns the Document that
     * hasVerification inspects.
     */
    private static Document linkedCall7(String a1, Document a2) {
        CallLinkage linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(8, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType8()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(8, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by linkedCall7 and linkedCall50.
     */
    private static MethodType linkedType8() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 9. Same shape as linkedCall4, but it has its own cell, so the two sites link and fail
     * separately.
     */
    private static String linkedCall8(String a1) {
        CallLinkage linked = CallLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(9, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType5()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(9, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 10. Produces the type's String for hasVerification's fetch step.
     */
    private static String linkedCall9(VerificationType a1) {
        CallLinkage linked = CallLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(10, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType6()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(10, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 11. Reads the VerificationType for the fetch step's String chain.
     */
    private static VerificationType linkedCall10(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(11, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType7()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(11, null, failure);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 12. Gives the player's Document for the fetch step.
     */
    private static Document linkedCall11(DatabasePlayer a1) {
        CallLinkage linked = CallLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(12, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType2()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(12, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 13. Maps the APIPlayer to a DatabasePlayer for the fetch step.
     */
    private static DatabasePlayer linkedCall12(APIPlayer a1) {
        CallLinkage linked = CallLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(13, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType3()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(13, null, failure);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 14. Starts the fetch step's Document chain from this object.
     */
    private static APIPlayer linkedCall13(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(14, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType4()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(14, null, failure);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 15. Yields the int that hasVerification compares with 1.
     */
    private static int linkedCall14(Document a1) {
        CallLinkage linked = CallLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(15, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType9()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(15, null, failure);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    private static MethodType linkedType9() {
        Class<?>[] parameters = {Document.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 16. Runs only when linkedCall14 gave 1, because && short-circuits. Its second argument
     * is stringConstants[0].
     */
    private static boolean linkedCall15(Document a1, Object a2) {
        CallLinkage linked = CallLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(16, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType1()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(16, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 17. Supplies the DatabasePlayer that update() passes to the void call.
     */
    private static DatabasePlayer linkedCall16(APIPlayer a1) {
        CallLinkage linked = CallLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(17, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType3()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(17, null, failure);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 18. The first step in update(), from this object to its APIPlayer.
     */
    private static APIPlayer linkedCall17(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(18, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType4()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(18, null, failure);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * The void return must match the target exactly, since linkedCall18 calls invokeExact with no
     * result cast.
     */
    private static MethodType linkedType10() {
        Class<?>[] parameters = {DatabasePlayer.class, String[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 19. The String[] goes through as one argument, not spread as varargs, because
     * invokeExact keeps the declared parameter types.
     */
    private static void linkedCall18(DatabasePlayer a1, String[] a2) {
        CallLinkage linked = CallLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(19, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType10()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(19, null, failure);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * The key is typed Object and the class as a raw Class, so get's generic arguments pass
     * without conversion.
     */
    private static MethodType linkedType11() {
        Class<?>[] parameters = {Document.class, Object.class, Class.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 20. Returns Object, which get casts to T without a runtime check.
     */
    private static Object linkedCall19(Document a1, Object a2, Class a3) {
        CallLinkage linked = CallLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(20, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType11()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(20, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2, a3);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by helpers 20, 23 and 33.
     */
    private static MethodType linkedType12() {
        Class<?>[] parameters = {VerificationObject.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 21. Supplies the Document that get reads from.
     */
    private static Document linkedCall20(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(21, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType12()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(21, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 22. Backs getApiPlayer.
     */
    private static APIPlayer linkedCall21(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(22, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType4()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(22, null, failure);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * The second parameter is Object, so getString's String key is passed up to Object at this
     * site.
     */
    private static MethodType linkedType13() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 23. Performs the String lookup for getString.
     */
    private static String linkedCall22(Document a1, Object a2) {
        CallLinkage linked = CallLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(23, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType13()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(23, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 24. Supplies the Document that getString reads from.
     */
    private static Document linkedCall23(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(24, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType12()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(24, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 25. The guard that decides whether update(key, value) runs its creation step first.
     */
    private static boolean linkedCall24(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(25, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType14()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(25, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    private static MethodType linkedType14() {
        Class<?>[] parameters = {VerificationObject.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 26. update(key, value) ignores its Document result.
     */
    private static Document linkedCall25(Document a1, String a2, Object a3) {
        CallLinkage linked = CallLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(26, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType15()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(26, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2, a3);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by linkedCall25 and linkedCall32.
     */
    private static MethodType linkedType15() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 27. Gives the player's Document for the creation step.
     */
    private static Document linkedCall26(DatabasePlayer a1) {
        CallLinkage linked = CallLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(27, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType2()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(27, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 28. Maps the APIPlayer to a DatabasePlayer for the creation step.
     */
    private static DatabasePlayer linkedCall27(APIPlayer a1) {
        CallLinkage linked = CallLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(28, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType3()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(28, null, failure);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 29. Starts the creation step's Document chain from this object.
     */
    private static APIPlayer linkedCall28(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(29, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType4()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(29, null, failure);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 30. The String → String step for the creation step's type-derived string.
     */
    private static String linkedCall29(String a1) {
        CallLinkage linked = CallLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(30, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType5()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(30, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 31. Turns the VerificationType into a String for the creation step.
     */
    private static String linkedCall30(VerificationType a1) {
        CallLinkage linked = CallLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(31, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType6()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(31, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 32. Reads the VerificationType for the creation step.
     */
    private static VerificationType linkedCall31(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(32, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType7()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(32, null, failure);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 33. The final write in update(key, value). It runs whether or not the creation step
     * ran.
     */
    private static Document linkedCall32(Document a1, String a2, Object a3) {
        CallLinkage linked = CallLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(33, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType15()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(33, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2, a3);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 34. Supplies the Document that update(key, value) writes into.
     */
    private static Document linkedCall33(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(34, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType12()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(34, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Used only by linkedCall34.
     */
    private static MethodType linkedType16() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 35. The last step of toString, turning the builder into its String.
     */
    private static String linkedCall34(StringBuilder a1) {
        CallLinkage linked = CallLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(35, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType16()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(35, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by the three appends of string pieces: helpers 35, 37 and 39.
     */
    private static MethodType linkedType17() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 36. Appends stringConstants[4], the final piece.
     */
    private static StringBuilder linkedCall35(StringBuilder a1, String a2) {
        CallLinkage linked = CallLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(36, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType17()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(36, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by the two Object appends: helpers 36 and 38.
     */
    private static MethodType linkedType18() {
        Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 37. Appends the player at the site's Object-typed parameter, so a null player is passed
     * through as null.
     */
    private static StringBuilder linkedCall36(StringBuilder a1, Object a2) {
        CallLinkage linked = CallLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(37, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType18()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(37, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 38. Appends stringConstants[3], which sits between the type and the player.
     */
    private static StringBuilder linkedCall37(StringBuilder a1, String a2) {
        CallLinkage linked = CallLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(38, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType17()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(38, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 39. Appends the type at the site's Object-typed parameter.
     */
    private static StringBuilder linkedCall38(StringBuilder a1, Object a2) {
        CallLinkage linked = CallLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(39, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType18()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(39, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 40. Appends stringConstants[2] to the fresh builder, making it the first piece.
     */
    private static StringBuilder linkedCall39(StringBuilder a1, String a2) {
        CallLinkage linked = CallLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(40, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType17()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(40, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 41. Fetches the type for toString.
     */
    private static VerificationType linkedCall40(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(41, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType7()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(41, null, failure);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 42. Fetches the player for toString.
     */
    private static APIPlayer linkedCall41(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(42, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType4()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(42, null, failure);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Used only by linkedCall42.
     */
    private static MethodType linkedType19() {
        Class<?>[] parameters = {VerificationObject.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 43. The check equals runs with other first and this second, before comparing any
     * values.
     */
    private static boolean linkedCall42(VerificationObject a1, Object a2) {
        CallLinkage linked = CallLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(43, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType19()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(43, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 44. Fetches this object's type in equals.
     */
    private static VerificationType linkedCall43(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(44, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType7()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(44, null, failure);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 45. Fetches the other object's type in equals.
     */
    private static VerificationType linkedCall44(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(45, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType7()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(45, null, failure);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by linkedCall45 and linkedCall48.
     */
    private static MethodType linkedType20() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 46. Called only when this object's type is non-null. The other type may still be null.
     */
    private static boolean linkedCall45(Object a1, Object a2) {
        CallLinkage linked = CallLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(46, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType20()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(46, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 47. Fetches this object's player in equals.
     */
    private static APIPlayer linkedCall46(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(47, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType4()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(47, null, failure);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 48. Fetches the other object's player in equals.
     */
    private static APIPlayer linkedCall47(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(48, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType4()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(48, null, failure);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 49. Called only when this object's player is non-null, mirroring linkedCall45.
     */
    private static boolean linkedCall48(Object a1, Object a2) {
        CallLinkage linked = CallLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(49, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType20()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(49, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 50. Backs getType.
     */
    private static VerificationType linkedCall49(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(50, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType7()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(50, null, failure);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 51. Combines the String and the Document for getData.
     */
    private static Document linkedCall50(String a1, Document a2) {
        CallLinkage linked = CallLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(51, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType8()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(51, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 52. The String → String step for getData.
     */
    private static String linkedCall51(String a1) {
        CallLinkage linked = CallLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(52, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType5()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(52, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 53. Turns the type into a String for getData.
     */
    private static String linkedCall52(VerificationType a1) {
        CallLinkage linked = CallLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(53, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType6()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(53, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 54. Reads the type for getData.
     */
    private static VerificationType linkedCall53(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(54, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType7()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(54, null, failure);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 55. Gives the player's Document for getData.
     */
    private static Document linkedCall54(DatabasePlayer a1) {
        CallLinkage linked = CallLinkage.cells.get(55);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(55, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType2()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(55, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 56. Maps the APIPlayer to a DatabasePlayer for getData.
     */
    private static DatabasePlayer linkedCall55(APIPlayer a1) {
        CallLinkage linked = CallLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(56, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType3()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(56, null, failure);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 57. Starts getData's Document chain from this object.
     */
    private static APIPlayer linkedCall56(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(57, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType4()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(57, null, failure);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Used only by linkedCall57.
     */
    private static MethodType linkedType21() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 58. The call delete makes. Its Object result is discarded.
     */
    private static Object linkedCall57(Document a1, Object a2) {
        CallLinkage linked = CallLinkage.cells.get(58);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(58, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType21()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(58, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 59. Gives the player's Document for delete.
     */
    private static Document linkedCall58(DatabasePlayer a1) {
        CallLinkage linked = CallLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(59, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType2()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(59, null, failure);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 60. Maps the APIPlayer to a DatabasePlayer for delete.
     */
    private static DatabasePlayer linkedCall59(APIPlayer a1) {
        CallLinkage linked = CallLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(60, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType3()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(60, null, failure);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 61. Starts delete's Document chain from this object.
     */
    private static APIPlayer linkedCall60(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(61);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(61, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType4()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(61, null, failure);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 62. The String → String step for delete.
     */
    private static String linkedCall61(String a1) {
        CallLinkage linked = CallLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(62, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType5()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(62, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 63. Turns the type into a String for delete.
     */
    private static String linkedCall62(VerificationType a1) {
        CallLinkage linked = CallLinkage.cells.get(63);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(63, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType6()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(63, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 64. Reads the type for delete.
     */
    private static VerificationType linkedCall63(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(64);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(64, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType7()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(64, null, failure);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 65. Fetches the type for hashCode.
     */
    private static VerificationType linkedCall64(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(65);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(65, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType7()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(65, null, failure);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Shared by linkedCall65 and linkedCall67.
     */
    private static MethodType linkedType22() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 66. Called only for a non-null type. A null type adds 43 instead.
     */
    private static int linkedCall65(Object a1) {
        CallLinkage linked = CallLinkage.cells.get(66);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(66, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType22()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(66, null, failure);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 67. Fetches the player for hashCode.
     */
    private static APIPlayer linkedCall66(VerificationObject a1) {
        CallLinkage linked = CallLinkage.cells.get(67);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(67, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType4()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(67, null, failure);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Cell 68, the highest index used, which is why the cell array has 69 slots.
     */
    private static int linkedCall67(Object a1) {
        CallLinkage linked = CallLinkage.cells.get(68);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(68, CallLinkage.makeCallSite(linkHandle(), MethodHandles.lookup(), "", linkedType22()), null);
            } catch (LinkageError failure) {
                linked = CallLinkage.keep(68, null, failure);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(a1);
        } catch (Throwable failure) {
            throw CallLinkage.pass(failure);
        }
    }

    /**
     * Declared without an initializer, after the static block. An initializer here would run after
     * the block and overwrite the filled table.
     */
    private static int[] intConstants;

    /**
     * Filled with 30 entries. An entry is null wherever its decryption failed.
     */
    private static String[] stringConstants;

    /**
     * Each entry describes one member: class name, member name, descriptor or class index, and an
     * access marker whose length picks the lookup kind.
     */
    private static String[] memberNames;

    /**
     * Holds the two field types for bootstrap's getter and setter lookups.
     */
    private static Class[] classConstants;

    // Lazily links each call site once and caches either the result or the linkage error per cell.
    private static final class CallLinkage {
        /**
         * Index 1 holds the bootstrap handle. Indexes 0 and 2 to 68 each hold one call site.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(69);
        /**
         * A CallSite for call cells or a MethodHandle for cell 1. It is null whenever error is
         * set.
         */
        final Object value;
        /**
         * When non-null, this marks a cached failure, and get rethrows this same instance every
         * time.
         */
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null makes the first stored entry permanent. A thread that loses
            // the race returns the winner's entry, even if its own result differed.
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws rather than returns on a cached error, so callers need no separate check.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with lookup, name and type, and checks the result before it is
         * cached.
         */
        static Object makeCallSite(MethodHandle bootstrap, Object... args) {
            try {
                Object o = bootstrap.invokeWithArguments(args);
                // The null returned from bootstrap's catch path fails this test.
                if (!(o instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite cs = (CallSite) o;
                // args[2] is the expected MethodType. A target of any other type is refused here,
                // instead of failing later in invokeExact.
                if (!cs.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return o;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup. It then
         * passes the bootstrap result through an identity handle of the class in args[2], which
         * casts or converts the value to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps reflective exceptions to linkage errors, so a cell can store them in its error
         * field.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            // A cause that is already a LinkageError is returned as it is.
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            // The default is IncompatibleClassChangeError, replaced by the matching subtype for
            // illegal-access, missing-method and missing-field cases.
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) error = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException) error = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException) error = new NoSuchFieldError(failure.getMessage());
            // Uses the exception's own cause when one exists; otherwise the exception itself
            // becomes the cause, so its stack trace is kept.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so any Throwable, checked ones included, is thrown without
         * wrapping. The RuntimeException return type lets callers write throw pass(x), and the
         * method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }
}
