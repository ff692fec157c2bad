/*
 * Loads a set of alt accounts from a remote JSON source, turns each entry into an AltAccount and
 * hands the set to the anti-alt module, with many library and accessor calls routed through lazily
 * linked method handles. The static initializer fills an int table first, then a text table
 * indexed by it, then link specs copied from that text table. Each private static wrapper links
 * its own Linkage cell on first use through bootstrap, caches the CallSite or the LinkageError,
 * and invokes the target with invokeExact. load, equals, hashCode, toString and getModule are
 * built from these wrappers, so a failed link for a cell surfaces wherever that cell is called.
 */
package net.galrevik.modules.antialt;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.modules.antialt.model.AltAccount;

import org.bson.Document;

/**
 * Instances hold only the module reference; all other state is static, shared by every instance
 * and filled once when the class initializes.
 */
public class MCLeaksManager {

    /**
     * Public and final, yet the methods below obtain the module through linked accessor calls;
     * equals and hashCode treat a null result from those accessors as a separate case.
     */
    public final AntiAltModule module;
    /**
     * Integer table used as indices, sizes and kind markers throughout; initConstants fills it
     * first, and every other static initializer depends on it being ready.
     */
    private static int[] constants;
    /**
     * Text table sized by constants[34] and filled by initStrings; a slot whose DES decode fails
     * holds null.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter specs, chosen by the integer in a spec's third part; only
     * two entries exist, so any other index fails the lookup inside bootstrap.
     */
    private static Class[] linkClasses;
    /**
     * Link specs indexed by the integer that bootstrap parses from a call site name; initLinkSpecs
     * copies each entry from the text table.
     */
    private static String[] linkSpecs;

    static {
        // Order matters: initStrings indexes by constants and sizes its array from constants[34],
        // and initLinkSpecs copies from strings, so swapping any pair would throw
        // NullPointerException.
        MCLeaksManager.initConstants();
        MCLeaksManager.initStrings();
        MCLeaksManager.initLinkSpecs();

    }

    // Resolves a call site from its encoded spec: owner class, member name, descriptor or field type index, and a kind marker whose length selects the lookup.
    private static CallSite bootstrap(
            MethodHandles.Lookup lookup, String name, MethodType mType)
            throws NoSuchMethodException, IllegalAccessException {
        // Every failure below is caught, printed and turned into a null return, whether it is a
        // non-numeric name, an out-of-range index, an unknown class or a missing member;
        // Linkage.link then rejects the null and raises BootstrapMethodError.
        try {
            // The call site name carries the spec index as decimal text, so a name of 7 selects
            // linkSpecs[7].
            int linkInfoIndex = Integer.parseInt(name);
            String linkSpec = MCLeaksManager.linkSpecs[linkInfoIndex];
            // Parts are split on the separator in strings[constants[9]]. The owner class name is
            // part constants[0] and the member name is part 1. Part 2 holds a descriptor or a
            // class index, and part 3 is the kind marker.
            String[] linkInfo = linkSpec.split(MCLeaksManager.strings[MCLeaksManager.constants[9]]);
            // Class.forName uses this class's defining loader, and an unknown name throws
            // ClassNotFoundException, which the catch turns into a null result.
            Class<?> methodHolder = Class.forName(linkInfo[MCLeaksManager.constants[0]]);
            String methodName = linkInfo[MCLeaksManager.constants[1]];
            MethodHandle link = null;
            // Only the marker's length matters, not its characters: a length of 2 or less means a
            // method, anything longer means a field access.
            int dispatchKind = linkInfo[MCLeaksManager.constants[3]].length();
            if (dispatchKind <= MCLeaksManager.constants[2]) {
                // The descriptor is resolved with this class's loader, so every type named in it
                // must be visible from there.
                MethodType methodType =
                        MethodType.fromMethodDescriptorString(
                                linkInfo[MCLeaksManager.constants[2]], MCLeaksManager.class.getClassLoader());
                // A marker length of exactly 2 binds an instance method, so the handle takes the
                // receiver as its first parameter; lengths 0 and 1 bind a static method.
                if (dispatchKind == MCLeaksManager.constants[2]) {
                    link = lookup.findVirtual(methodHolder, methodName, methodType);
                } else {
                    link = lookup.findStatic(methodHolder, methodName, methodType);
                }
            } else {
                // For fields, part 2 is a decimal index into linkClasses that gives the field
                // type; for example, 1 selects AntiAltModule.
                Class<?> methodOwner = MCLeaksManager.linkClasses[Integer.parseInt(linkInfo[MCLeaksManager.constants[2]])];
                // Length 3 reads an instance field, length constants[6] reads a static field and
                // length constants[7] writes an instance field; any other length writes a static
                // field.
                if (dispatchKind == MCLeaksManager.constants[3]) {
                    link = lookup.findGetter(methodHolder, methodName, methodOwner);
                } else if (dispatchKind == MCLeaksManager.constants[6]) {
                    link = lookup.findStaticGetter(methodHolder, methodName, methodOwner);
                } else if (dispatchKind == MCLeaksManager.constants[7]) {
                    link = lookup.findSetter(methodHolder, methodName, methodOwner);
                } else {
                    link = lookup.findStaticSetter(methodHolder, methodName, methodOwner);
                }
            }
            // A ConstantCallSite fixes its target for good, so each cell is resolved once and
            // never relinked.
            return new ConstantCallSite(link);
        } catch (Exception e) {
            // Prints the trace instead of rethrowing it, so the real cause only appears on
            // standard error; callers see a BootstrapMethodError from Linkage.link.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // constants[1] is 1, so identical references compare equal.
        if (o == this) return (MCLeaksManager.constants[1] != 0);
        // A non-instance returns constants[0] != 0, the same result every mismatch below returns.
        if (!(o instanceof MCLeaksManager)) return (MCLeaksManager.constants[0] != 0);
        MCLeaksManager other = (MCLeaksManager) o;
        // Invokes the cell 0 link with other first and this second; a false result ends the
        // comparison as a mismatch.
        if (!callCanEqual(other, this)) return (MCLeaksManager.constants[0] != 0);
        // Both module values come from separate linked accessors, cells 2 and 3, each typed
        // (MCLeaksManager) -> AntiAltModule.
        Object this$module = thisModule(this);
        Object other$module = otherModule(other);
        // When this side is null, equality needs the other side to be null too; otherwise the cell
        // 4 link compares the two values.
        if (this$module == null) {
            if (other$module != null) {
                return (MCLeaksManager.constants[0] != 0);
            }
        } else if (!objectsEqual(this$module, other$module)) return (MCLeaksManager.constants[0] != 0);
        // Reaching here means the module check passed.
        return true;
    }

    /**
     * Accepts any MCLeaksManager, subclasses included; null is rejected because instanceof is
     * false for null.
     */
    public boolean canEqual(Object other) {
        return other instanceof MCLeaksManager;
    }

    /**
     * Returns the parsed accounts, or a new empty list if an exception escapes the steps below.
     * Errors are not caught, including cached linkage failures rethrown by the wrappers, so they
     * reach the caller.
     */
    public Collection<AltAccount> load() {
        try {
            // Accounts are gathered in a local list, so a failure part-way never returns a partial
            // list; this same list object is later shared with the module and returned.
            Collection<AltAccount> altAccounts = new ArrayList<>();
            // The source address is the text in strings[constants[0]]; a malformed value makes new
            // URL throw MalformedURLException, which the catch below handles.
            String host = MCLeaksManager.strings[MCLeaksManager.constants[0]];
            URL url = new URL(host);
            // The stream is opened through the cell 5 link, which takes the URL. Its bytes are
            // decoded with the Charset that the no-argument cell 6 link returns.
            InputStreamReader inputStreamReader = new InputStreamReader(openStream(url), defaultCharset());

            // A gson JsonParser instance is passed, together with the reader, to the cell 9 link.
            JsonParser jsonParser = new JsonParser();
            // Parsing happens in three steps. The cell 9 link builds a gson tree and the cell 8
            // link turns that tree back into text. The cell 7 link then reparses the text into a
            // bson Document, whose entries drive the loop below.
            JsonElement jsonReader = parseJson(jsonParser, inputStreamReader);
            String jsonData = toJsonString(jsonReader);
            Document json = parseDocument(jsonData);
            // The consumer passed to the cell 10 link builds one account each time it runs and
            // adds it to the local list.
            forEachEntry(json, (key, value) -> {
                AltAccount account = new AltAccount();
                // The cell 12 link fetches the value by key, asking for Document.class. The result
                // is cast to Document before the cell 11 link applies it to the account. A result
                // that is not a Document makes the cast throw ClassCastException, which sends load
                // to its empty-list path.
                applyDocument(account, (Document) getValue(json, key, Document.class));
                // Runs after the document has been applied, and sets the same text from
                // strings[constants[8]] on every account through the cell 13 link.
                setAccountName(account, MCLeaksManager.strings[MCLeaksManager.constants[8]]);
                // Mutating the captured list is allowed because the variable itself is effectively
                // final; only its contents change.
                altAccounts.add(account);
            });
            // The message is built from the inside out. Cell 18 appends strings[1], cell 17
            // appends the account count and cell 16 appends strings[2]. Cell 15 produces the text
            // and cell 14 prints it. With 3 accounts, the count part is 3.
            printLine(buildMessage(
                    appendLast(
                    appendCount(
                    appendFirst(new StringBuilder(), MCLeaksManager.strings[MCLeaksManager.constants[1]]), sizeOf(altAccounts)),
                    MCLeaksManager.strings[MCLeaksManager.constants[2]])));

            // The hand-off to the module is skipped when the cell 20 accessor yields null; the
            // accounts are still returned.
            if (moduleOfLoader(this) != null) {
                // The cell 22 link takes the module from the cell 23 accessor and yields its
                // collection. The cell 21 link then adds every account to that collection, and the
                // boolean it returns is ignored.
                addAllTo(accountsOf(moduleForAccounts(this)), altAccounts);
            }
            return altAccounts;
        } catch (Exception e) {
            // Prints the text in strings[constants[3]] through the cell 24 link, then the
            // exception through the cell 25 link. This catch also receives checked exceptions that
            // Linkage.pass rethrows unchanged.
            printError(MCLeaksManager.strings[MCLeaksManager.constants[3]]);
            printStackTrace(e);
        }
        // A fresh list is made on each failure, so callers may change the result without affecting
        // other calls.
        return new ArrayList<AltAccount>();
    }

    @Override
    public int hashCode() {
        int PRIME = MCLeaksManager.constants[4];
        // Starts from constants[1], which is 1, so the result is constants[4] + n; with
        // constants[4] as P and a module hash of 10, the result is P + 10.
        int result = MCLeaksManager.constants[1];
        // The module comes from the cell 26 accessor; the cell 27 link supplies its hash.
        Object $module = moduleForHash(this);
        int i = result * MCLeaksManager.constants[4];
        int n;
        if ($module == null) {
            // A null module contributes the fixed value constants[5] in place of a hash.
            n = MCLeaksManager.constants[5];
        } else {
            n = hashOf($module);
        }
        // int addition wraps silently on overflow, so large module hashes can give negative
        // results.
        result = i + n;
        return result;
    }

    /**
     * Works like decryptDes, except that the digest is resized to constants[12] bytes before it
     * becomes the DES key; it returns null on any failure.
     */
    private static String decryptDesHashed(String obj, String key) {
        try {
            // The key bytes are the digest of the UTF-8 key text; Arrays.copyOf truncates a longer
            // digest and zero-pads a shorter one to constants[12] bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), MCLeaksManager.constants[12]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode constants[2] is 2, which is Cipher.DECRYPT_MODE.
            cipher.init(MCLeaksManager.constants[2], secretKey);
            // The input is Base64 text; the decoded ciphertext is decrypted and the plaintext is
            // read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as bad Base64 or wrong padding, prints a trace and yields null,
            // which initStrings stores as it is.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the 35-entry table from constant expressions; constants[1] through constants[3] are
     * plainly 1, 2 and 3, and the rest serve as indices, sizes and markers elsewhere in the class.
     */
    private static void initConstants() {
        MCLeaksManager.constants = new int[35];
        MCLeaksManager.constants[0] = (0xB4 ^ 0xA1) & ~(0x16 ^ 0x3);
        MCLeaksManager.constants[1] = 1;
        MCLeaksManager.constants[2] = 2;
        MCLeaksManager.constants[3] = 3;
        MCLeaksManager.constants[4] = 0x45 ^ 0x7E;
        MCLeaksManager.constants[5] = 0x8B ^ 0xA0;
        MCLeaksManager.constants[6] = (43 + 37 - -58 + 35 ^ (2 + 111 - -26 + 30));
        MCLeaksManager.constants[7] = (0xEA ^ 0xA5) ^ (0xEE ^ 0xA4);
        MCLeaksManager.constants[8] = (4 ^ 0x1A ^ (0x73 ^ 0x6B));
        MCLeaksManager.constants[9] = (20 + 57 - -5 + 54 ^ (127 + 10 - 35 + 41));
        MCLeaksManager.constants[10] = (0xA2 ^ 0x90) ^ (0x3E ^ 0x14);
        MCLeaksManager.constants[11] = 1 ^ (0x9F ^ 0x97);
        MCLeaksManager.constants[12] = 0x12 ^ 0x1A;
        MCLeaksManager.constants[13] = 0x16 ^ 0x3;
        MCLeaksManager.constants[14] = (0x5C ^ 0xA) ^ (0x68 ^ 0x34);
        MCLeaksManager.constants[15] = 0x9C ^ 0x97;
        MCLeaksManager.constants[16] = 0x6E ^ 0x4E ^ (0x88 ^ 0xA4);
        MCLeaksManager.constants[17] = (0xEB ^ 0xAD) ^ (0x71 ^ 0x24);
        MCLeaksManager.constants[18] = 0xB1 ^ 0xBC;
        MCLeaksManager.constants[19] = (0xA6 ^ 0xA1) ^ (0x97 ^ 0x9E);
        MCLeaksManager.constants[20] = (0x1A ^ 0x35) ^ (0x95 ^ 0xB5);
        MCLeaksManager.constants[21] = 0x88 ^ 0x98;
        MCLeaksManager.constants[22] = (0x2 ^ 0x15) ^ (0x1C ^ 0x1A);
        MCLeaksManager.constants[23] = (0xD9 ^ 0x98) ^ (0x27 ^ 0x74);
        MCLeaksManager.constants[24] = 0x24 ^ 0x30;
        MCLeaksManager.constants[25] = 0x42 ^ 0x54;
        MCLeaksManager.constants[26] = (59 + 56 - 28 + 68 ^ (138 + 28 - 59 + 33));
        MCLeaksManager.constants[27] = 0x20 ^ 0x39;
        MCLeaksManager.constants[28] = 0x5E ^ 0x44;
        MCLeaksManager.constants[29] = 0x55 ^ 0x4E;
        MCLeaksManager.constants[30] = (164 + 1 - 131 + 138 ^ (26 + 46 - -49 + 55));
        MCLeaksManager.constants[31] = 0x6C ^ 0x71;
        MCLeaksManager.constants[32] = 0x94 ^ 0x8A;
        MCLeaksManager.constants[33] = 0x41 ^ 0x5E;
        MCLeaksManager.constants[34] = (0xB ^ 0x71) ^ (0x3E ^ 0x64);
    }

    /**
     * Undoes an XOR scheme: the input is Base64-decoded into a UTF-8 string, and each character is
     * XORed with a key character chosen by position.
     */
    private static String decryptXor(String obj, String secret) {
        // The XOR below works on the UTF-16 chars of this decoded text, not on the raw decoded
        // bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] array = secret.toCharArray();
        // n and i start from the same value and advance together, so the key index is the text
        // position modulo the key length; with a 3-char key, position 4 uses key char 1.
        int n = MCLeaksManager.constants[0];
        char[] cs;
        int length = (cs = obj.toCharArray()).length;
        int i = MCLeaksManager.constants[0];
        while (i < length) {
            char character = cs[i];
            // Casting back to char keeps each XOR result within 16 bits.
            output.append((char) (character ^ array[n % array.length]));
            ++n;
            ++i;
        }
        return String.valueOf(output);
    }

    /**
     * No null check is made here, so a null module is stored as it is.
     */
    public MCLeaksManager(AntiAltModule module) {
        this.module = module;
    }

    @Override
    public String toString() {
        // Built from the inside out. Cell 31 appends strings[constants[6]], cell 30 appends the
        // module from the cell 32 accessor and cell 29 appends strings[constants[7]]. Cell 28 then
        // turns the builder into text.
        return buildText(appendClosing(appendValue(
                appendOpening(new StringBuilder(), MCLeaksManager.strings[MCLeaksManager.constants[6]]), moduleForText(this)),
                MCLeaksManager.strings[MCLeaksManager.constants[7]]));
    }

    public AntiAltModule getModule() {
        // Goes through the cell 33 accessor instead of reading the field, so a failed link for
        // that cell shows up here as an Error.
        return fetchModule(this);
    }

    /**
     * Must run after initStrings, because each spec slot is copied from a slot of the text table.
     */
    private static void initLinkSpecs() {
        // Sized by constants[10]; a call site name that parses to an index outside this size fails
        // inside bootstrap and ends as a BootstrapMethodError.
        MCLeaksManager.linkSpecs = new String[MCLeaksManager.constants[10]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[11]] = MCLeaksManager.strings[MCLeaksManager.constants[12]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[13]] = MCLeaksManager.strings[MCLeaksManager.constants[11]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[14]] = MCLeaksManager.strings[MCLeaksManager.constants[14]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[2]] = MCLeaksManager.strings[MCLeaksManager.constants[15]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[7]] = MCLeaksManager.strings[MCLeaksManager.constants[16]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[17]] = MCLeaksManager.strings[MCLeaksManager.constants[18]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[8]] = MCLeaksManager.strings[MCLeaksManager.constants[19]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[18]] = MCLeaksManager.strings[MCLeaksManager.constants[20]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[21]] = MCLeaksManager.strings[MCLeaksManager.constants[21]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[15]] = MCLeaksManager.strings[MCLeaksManager.constants[22]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[1]] = MCLeaksManager.strings[MCLeaksManager.constants[23]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[6]] = MCLeaksManager.strings[MCLeaksManager.constants[17]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[0]] = MCLeaksManager.strings[MCLeaksManager.constants[24]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[19]] = MCLeaksManager.strings[MCLeaksManager.constants[13]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[16]] = MCLeaksManager.strings[MCLeaksManager.constants[25]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[12]] = MCLeaksManager.strings[MCLeaksManager.constants[26]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[22]] = MCLeaksManager.strings[MCLeaksManager.constants[10]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[20]] = MCLeaksManager.strings[MCLeaksManager.constants[27]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[25]] = MCLeaksManager.strings[MCLeaksManager.constants[28]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[24]] = MCLeaksManager.strings[MCLeaksManager.constants[29]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[26]] = MCLeaksManager.strings[MCLeaksManager.constants[30]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[23]] = MCLeaksManager.strings[MCLeaksManager.constants[31]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[9]] = MCLeaksManager.strings[MCLeaksManager.constants[32]];
        MCLeaksManager.linkSpecs[MCLeaksManager.constants[3]] = MCLeaksManager.strings[MCLeaksManager.constants[33]];
        // Entry 1 is AntiAltModule and entry constants[0] is Charset; these are the only field
        // types a getter or setter spec can name.
        MCLeaksManager.linkClasses = new Class[MCLeaksManager.constants[2]];
        MCLeaksManager.linkClasses[MCLeaksManager.constants[1]] = AntiAltModule.class;
        MCLeaksManager.linkClasses[MCLeaksManager.constants[0]] = Charset.class;
    }

    /**
     * Decrypts Base64 text with a key built from the full digest of the key text. Unlike
     * decryptDesHashed, the digest is not resized, so its length must suit the cipher; otherwise
     * init fails and null is returned.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec secretKey =
                    new SecretKeySpec(
                            MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE, as in decryptDesHashed.
            cipher.init(MCLeaksManager.constants[2], secretKey);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills strings using three decoders. The DES-based decoders fall back to null on failure.
     * decryptXor has no catch, so its exceptions escape the static initializer as
     * ExceptionInInitializerError and leave the class unusable.
     */
    private static void initStrings() {
        // Sized by constants[34]; any slot not assigned below stays null.
        MCLeaksManager.strings = new String[MCLeaksManager.constants[34]];
        // This slot holds the source address that load opens.
        MCLeaksManager.strings[MCLeaksManager.constants[0]] =
                decryptXor(
                        "",
                        "");
        // Slots 1 and 2 hold the texts placed before and after the account count in load's
        // summary.
        MCLeaksManager.strings[MCLeaksManager.constants[1]] =
                decryptXor("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[2]] =
                decryptDes("", "");
        // Slot 3 holds the failure text that load prints.
        MCLeaksManager.strings[MCLeaksManager.constants[3]] =
                decryptDes("", "");
        // Slots constants[6] and constants[7] hold the texts placed around the module in toString.
        MCLeaksManager.strings[MCLeaksManager.constants[6]] =
                decryptDes("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[7]] =
                decryptDes("", "");
        // Slot constants[8] holds the text set on every loaded account.
        MCLeaksManager.strings[MCLeaksManager.constants[8]] =
                decryptXor(
                        "",
                        "");
        // Slot constants[9] holds the separator that bootstrap splits every spec on.
        MCLeaksManager.strings[MCLeaksManager.constants[9]] =
                decryptDes(
                        "",
                        "");
        // Each slot assigned from here on is copied into linkSpecs, so its text must follow the
        // spec format that bootstrap parses.
        MCLeaksManager.strings[MCLeaksManager.constants[12]] =
                decryptDes("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[11]] =
                decryptXor(
                        "",
                        "");
        MCLeaksManager.strings[MCLeaksManager.constants[14]] =
                decryptDes("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[15]] =
                decryptDes(
                        "",
                        "");
        MCLeaksManager.strings[MCLeaksManager.constants[16]] =
                decryptXor("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[18]] =
                decryptXor("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[19]] =
                decryptXor("", "");
        // A null result here becomes a null spec, which makes bootstrap fail at split and return
        // null.
        MCLeaksManager.strings[MCLeaksManager.constants[20]] =
                decryptDesHashed("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[21]] =
                decryptDes("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[22]] =
                decryptDesHashed("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[23]] =
                decryptDes("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[17]] =
                decryptDes("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[24]] =
                decryptDesHashed("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[13]] =
                decryptDes("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[25]] =
                decryptDes("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[26]] =
                decryptDesHashed("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[10]] =
                decryptDesHashed("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[27]] =
                decryptDesHashed("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[28]] =
                decryptXor("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[29]] =
                decryptDes("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[30]] =
                decryptXor("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[31]] =
                decryptDesHashed("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[32]] =
                decryptDes("", "");
        MCLeaksManager.strings[MCLeaksManager.constants[33]] =
                decryptDes("", "");
    }

    /**
     * Cell 0 holds the CallSite for this call. invokeExact needs the static argument and return
     * types here to match canEqualType exactly, so changing a parameter type or the cast raises
     * WrongMethodTypeException.
     */
    private static boolean callCanEqual(MCLeaksManager p0, Object p1) {
        // A null cell means no link attempt has been made yet; a failed attempt is cached as well,
        // so it is never retried.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Calls the bootstrap handle with this class's lookup, a name string and the
                // expected type; Linkage.link checks the result's type before keep stores it.
                linked =
                        Linkage.keep(
                                0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            } catch (LinkageError e) {
                // Stores the error so that every later call rethrows the same LinkageError instead
                // of linking again.
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // The boolean cast fixes the return type that invokeExact expects, matching
            // canEqualType.
            return (boolean)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1);
        } catch (Throwable t) {
            // Rethrows the original Throwable unchanged, checked exceptions included, without
            // wrapping it.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 1 caches the bootstrap MethodHandle itself rather than a CallSite, so no wrapper may
     * use index 1 for a call site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                1, MethodHandles.lookup().findStatic(
                                        MCLeaksManager.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup errors are mapped to the matching LinkageError by
                // Linkage.failure, so the cached failure has the same type as a JVM linkage error.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        // Throws the cached error if the lookup failed, so every wrapper's first link then fails
        // with that same error.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the signature of bootstrap, taking Lookup, String and MethodType and returning
     * CallSite; Linkage.link passes its arguments in this order.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class<?>[3];
        parameterTypes[0] = MethodHandles.Lookup.class;
        parameterTypes[1] = String.class;
        parameterTypes[2] = MethodType.class;
        return MethodType.methodType(
                CallSite.class,
                parameterTypes);
    }

    /**
     * Type of the cell 0 link: takes an MCLeaksManager and an Object, returns boolean.
     */
    private static MethodType canEqualType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = MCLeaksManager.class;
        parameterTypes[1] = Object.class;
        return MethodType.methodType(
                boolean.class,
                parameterTypes);
    }

    /**
     * Cell 2, which equals uses for this side's module; it follows the callCanEqual pattern with
     * type (MCLeaksManager) -> AntiAltModule.
     */
    private static AntiAltModule thisModule(MCLeaksManager p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                2,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", getModuleType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (AntiAltModule)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by the seven module accessors in cells 2, 3, 20, 23, 26, 32 and 33; their code
     * differs only in the cell each one caches in.
     */
    private static MethodType getModuleType() {
        Class<?>[] parameterTypes = new Class<?>[1];
        parameterTypes[0] = MCLeaksManager.class;
        return MethodType.methodType(
                AntiAltModule.class,
                parameterTypes);
    }

    /**
     * Cell 3, which equals uses for the other object's module.
     */
    private static AntiAltModule otherModule(MCLeaksManager p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                3,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", getModuleType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (AntiAltModule)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 4, which equals uses to compare the two module values when this side is non-null; the
     * second value may be null.
     */
    private static boolean objectsEqual(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                4,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (boolean)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Two Object parameters and a boolean result, the exact type the cell 4 target must have.
     */
    private static MethodType objectsEqualType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = Object.class;
        parameterTypes[1] = Object.class;
        return MethodType.methodType(
                boolean.class,
                parameterTypes);
    }

    /**
     * Cell 5, which load calls with the source URL; checked I/O exceptions from the target reach
     * load's catch unchanged through Linkage.pass.
     */
    private static InputStream openStream(URL p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                5,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", openStreamType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (InputStream)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType openStreamType() {
        Class<?>[] parameterTypes = new Class<?>[1];
        parameterTypes[0] = URL.class;
        return MethodType.methodType(
                InputStream.class,
                parameterTypes);
    }

    /**
     * Cell 6 takes no arguments, so its target is invoked with an empty argument list; load
     * decodes the stream with the Charset it returns.
     */
    private static Charset defaultCharset() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                6,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", defaultCharsetType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (Charset)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * An empty parameter array gives a no-argument type returning Charset.
     */
    private static MethodType defaultCharsetType() {
        Class<?>[] parameterTypes = new Class<?>[0];
        return MethodType.methodType(
                Charset.class,
                parameterTypes);
    }

    /**
     * Cell 7, the last parsing step in load, which turns JSON text into a bson Document.
     */
    private static Document parseDocument(String p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                7,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", parseDocumentType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (org.bson.Document)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType parseDocumentType() {
        Class<?>[] parameterTypes = new Class<?>[1];
        parameterTypes[0] = String.class;
        return MethodType.methodType(
                org.bson.Document.class,
                parameterTypes);
    }

    /**
     * Cell 8 accepts any Object; load passes it the gson tree and gets text back for cell 7.
     */
    private static String toJsonString(Object p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                8,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", toJsonStringType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        try {
            return (String)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType toJsonStringType() {
        Class<?>[] parameterTypes = new Class<?>[1];
        parameterTypes[0] = Object.class;
        return MethodType.methodType(
                String.class,
                parameterTypes);
    }

    /**
     * Cell 9, the first parsing step in load; its target receives the parser and then the reader.
     */
    private static JsonElement parseJson(JsonParser p0, Reader p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                9,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", parseJsonType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        }
        try {
            return (com.google.gson.JsonElement)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType parseJsonType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = JsonParser.class;
        parameterTypes[1] = Reader.class;
        return MethodType.methodType(
                com.google.gson.JsonElement.class,
                parameterTypes);
    }

    /**
     * Cell 10 takes the Document and the consumer. invokeExact is written as a statement here, so
     * the linked target must return void.
     */
    private static void forEachEntry(Document p0, BiConsumer p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                10,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", forEachEntryType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }
        try {
            ((CallSite) linked.get())
                    .getTarget()
                    .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType forEachEntryType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = Document.class;
        parameterTypes[1] = BiConsumer.class;
        return MethodType.methodType(
                void.class,
                parameterTypes);
    }

    /**
     * Cell 11 takes the account and its document and returns a DocumentCommon, which load ignores.
     */
    private static DocumentCommon applyDocument(AltAccount p0, Document p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                11,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", applyDocumentType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        }
        try {
            return (net.galrevik.database.commons.DocumentCommon)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType applyDocumentType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = AltAccount.class;
        parameterTypes[1] = Document.class;
        return MethodType.methodType(
                net.galrevik.database.commons.DocumentCommon.class,
                parameterTypes);
    }

    /**
     * Cell 12, a keyed lookup that takes the Document, the key and a Class; the caller casts the
     * declared Object result.
     */
    private static Object getValue(Document p0, Object p1, Class p2) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                12,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", getValueType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        }
        try {
            return (java.lang.Object)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getValueType() {
        Class<?>[] parameterTypes = new Class<?>[3];
        parameterTypes[0] = Document.class;
        parameterTypes[1] = Object.class;
        parameterTypes[2] = Class.class;
        return MethodType.methodType(
                java.lang.Object.class,
                parameterTypes);
    }

    /**
     * Cell 13, a void call that load uses to set the same text on every account.
     */
    private static void setAccountName(AltAccount p0, String p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                13,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", setAccountNameType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        }
        try {
            ((CallSite) linked.get())
                    .getTarget()
                    .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType setAccountNameType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = AltAccount.class;
        parameterTypes[1] = String.class;
        return MethodType.methodType(
                void.class,
                parameterTypes);
    }

    /**
     * Cell 14 prints load's summary line; printError in cell 24 has the same type but is linked
     * separately.
     */
    private static void printLine(String p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                14,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", printLineType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        }
        try {
            ((CallSite) linked.get())
                    .getTarget()
                    .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType printLineType() {
        Class<?>[] parameterTypes = new Class<?>[1];
        parameterTypes[0] = String.class;
        return MethodType.methodType(
                void.class,
                parameterTypes);
    }

    /**
     * Cell 15 turns the summary builder into text; buildText in cell 28 has the same type but its
     * own cell.
     */
    private static String buildMessage(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                15,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", buildMessageType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(15, null, e);
            }
        }
        try {
            return (String)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType buildMessageType() {
        Class<?>[] parameterTypes = new Class<?>[1];
        parameterTypes[0] = StringBuilder.class;
        return MethodType.methodType(
                String.class,
                parameterTypes);
    }

    /**
     * Cell 16 appends the trailing summary text; appendFirst, appendClosing and appendOpening use
     * the same type in cells 18, 29 and 31.
     */
    private static StringBuilder appendLast(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                16,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(16, null, e);
            }
        }
        try {
            return (StringBuilder)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendStringType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = StringBuilder.class;
        parameterTypes[1] = String.class;
        return MethodType.methodType(
                StringBuilder.class,
                parameterTypes);
    }

    /**
     * Cell 17 appends the int count; the parameter must stay a primitive int, because invokeExact
     * would reject a boxed Integer.
     */
    private static StringBuilder appendCount(StringBuilder p0, int p1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                17,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(17, null, e);
            }
        }
        try {
            return (StringBuilder)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendIntType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = StringBuilder.class;
        parameterTypes[1] = int.class;
        return MethodType.methodType(
                StringBuilder.class,
                parameterTypes);
    }

    /**
     * Cell 18 appends the leading summary text and runs first in the chain.
     */
    private static StringBuilder appendFirst(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                18,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(18, null, e);
            }
        }
        try {
            return (StringBuilder)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19 returns the count appended to the summary; the raw Collection parameter matches
     * sizeOfType.
     */
    private static int sizeOf(Collection p0) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                19,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sizeOfType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(19, null, e);
            }
        }
        try {
            return (int)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType sizeOfType() {
        Class<?>[] parameterTypes = new Class<?>[1];
        parameterTypes[0] = Collection.class;
        return MethodType.methodType(
                int.class,
                parameterTypes);
    }

    /**
     * Cell 20 supplies the null check that guards the module hand-off in load.
     */
    private static AntiAltModule moduleOfLoader(MCLeaksManager p0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                20,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", getModuleType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(20, null, e);
            }
        }
        try {
            return (AntiAltModule)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21 adds the loaded accounts to the module's collection; the first argument is the
     * receiving collection.
     */
    private static boolean addAllTo(Collection p0, Collection p1) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                21,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addAllType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(21, null, e);
            }
        }
        try {
            return (boolean)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType addAllType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = Collection.class;
        parameterTypes[1] = Collection.class;
        return MethodType.methodType(
                boolean.class,
                parameterTypes);
    }

    /**
     * Cell 22 gets the account collection of the module that cell 23 returns.
     */
    private static Collection accountsOf(AntiAltModule p0) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                22,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", accountsOfType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(22, null, e);
            }
        }
        try {
            return (java.util.Collection)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType accountsOfType() {
        Class<?>[] parameterTypes = new Class<?>[1];
        parameterTypes[0] = AntiAltModule.class;
        return MethodType.methodType(
                java.util.Collection.class,
                parameterTypes);
    }

    /**
     * Cell 23 supplies the module whose collection receives the accounts; it is linked apart from
     * cell 20, although both have the same type.
     */
    private static AntiAltModule moduleForAccounts(MCLeaksManager p0) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                23,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", getModuleType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(23, null, e);
            }
        }
        try {
            return (AntiAltModule)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 24 prints the failure message in load's catch.
     */
    private static void printError(String p0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                24,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", printLineType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(24, null, e);
            }
        }
        try {
            ((CallSite) linked.get())
                    .getTarget()
                    .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 25 takes the caught Exception; if this cell fails to link inside load's catch, the
     * failure escapes load as an Error.
     */
    private static void printStackTrace(Exception p0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                25,
                                Linkage.link(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "",
                                        printStackTraceType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(25, null, e);
            }
        }
        try {
            ((CallSite) linked.get())
                    .getTarget()
                    .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType printStackTraceType() {
        Class<?>[] parameterTypes = new Class<?>[1];
        parameterTypes[0] = Exception.class;
        return MethodType.methodType(
                void.class,
                parameterTypes);
    }

    /**
     * Cell 26, the module read by hashCode.
     */
    private static AntiAltModule moduleForHash(MCLeaksManager p0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                26,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", getModuleType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(26, null, e);
            }
        }
        try {
            return (AntiAltModule)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 27 hashes the module; hashCode calls it only when the module is non-null.
     */
    private static int hashOf(Object p0) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                27,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", hashOfType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(27, null, e);
            }
        }
        try {
            return (int)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType hashOfType() {
        Class<?>[] parameterTypes = new Class<?>[1];
        parameterTypes[0] = Object.class;
        return MethodType.methodType(
                int.class,
                parameterTypes);
    }

    /**
     * Cell 28 produces the final text of toString.
     */
    private static String buildText(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                28,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", buildMessageType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(28, null, e);
            }
        }
        try {
            return (String)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 29 appends the closing text in toString.
     */
    private static StringBuilder appendClosing(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                29,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(29, null, e);
            }
        }
        try {
            return (StringBuilder)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30 appends the module as an Object, so a null module reaches the target as null.
     */
    private static StringBuilder appendValue(StringBuilder p0, Object p1) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                30,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", appendValueType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(30, null, e);
            }
        }
        try {
            return (StringBuilder)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendValueType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = StringBuilder.class;
        parameterTypes[1] = Object.class;
        return MethodType.methodType(
                StringBuilder.class,
                parameterTypes);
    }

    /**
     * Cell 31 appends the opening text and runs first in toString's chain.
     */
    private static StringBuilder appendOpening(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                31,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(31, null, e);
            }
        }
        try {
            return (StringBuilder)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 32, the module read by toString.
     */
    private static AntiAltModule moduleForText(MCLeaksManager p0) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                32,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", getModuleType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(32, null, e);
            }
        }
        try {
            return (AntiAltModule)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 33, the module read by getModule; it is the highest cell, matching the 34 slots in
     * Linkage.cells.
     */
    private static AntiAltModule fetchModule(MCLeaksManager p0) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(
                                33,
                                Linkage.link(
                                        bootstrapHandle(), MethodHandles.lookup(), "", getModuleType()),
                                null);
            } catch (LinkageError e) {
                linked = Linkage.keep(33, null, e);
            }
        }
        try {
            return (AntiAltModule)
                    ((CallSite) linked.get())
                            .getTarget()
                            .invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Lombok generates a constructor taking value and error in field order; each instance records
     * either a linked result or the error that stopped linking.
     */
    @AllArgsConstructor
    private static final class Linkage {

        /**
         * A CallSite for most cells, or the bootstrap MethodHandle for cell 1; it is null whenever
         * error is set.
         */
        final Object value;
        final LinkageError error;
        /**
         * One slot per cell, numbered 0 to 33; a new cell needs a larger array, or get and
         * compareAndSet throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<>(34);

        /**
         * compareAndSet installs only the first entry. When two threads link the same cell at
         * once, both receive whichever entry was stored first, and the other result is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Rethrows the stored error on every call, so a failed link stays failed.
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * Invokes bootstrap with the arguments as given; arguments[2] must be the expected
         * MethodType, and the result must be a CallSite whose target has exactly that type.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object created = bootstrap.invokeWithArguments(arguments);
                if (!(created instanceof CallSite)) {
                    // A null from bootstrap also lands here, since null is not an instance of
                    // CallSite.
                    throw new ClassCastException();
                }

                // Compares against arguments[2], the MethodType passed after the lookup and the
                // name.
                if (!((CallSite) created).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return created;
            } catch (Error e) {
                // Errors pass through unchanged. Other throwables, including the two exceptions
                // thrown above, are wrapped in BootstrapMethodError, so callers always see a
                // LinkageError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if ((bootstrap.type().parameterCount() < 2)
                        || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(
                        bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError the JVM would raise for it:
         * NoSuchMethodError, NoSuchFieldError, IllegalAccessError, or IncompatibleClassChangeError
         * otherwise. A cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }

            // The new error's cause is the original exception's cause when there is one, otherwise
            // the exception itself.
            error.initCause(((e.getCause() == null) ? e : e.getCause()));
            return error;
        }

        /**
         * Throws t unchanged without declaring it, because the cast to T is erased. The
         * RuntimeException return type only lets callers write throw pass(t), and the method never
         * returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
