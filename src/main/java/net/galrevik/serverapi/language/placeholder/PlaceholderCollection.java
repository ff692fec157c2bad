/*
 * Keeps a map from placeholder text to PlaceholderContext objects and rewrites input text by
 * putting the string form of each context's resolved value in place of its placeholder. The public
 * methods do almost no string, builder or map work directly. Each step goes through a private
 * static wrapper that links a MethodHandle call site on first use, stores it in a slot of the
 * shared Linkage.cells array, and calls it with an exact signature. The static initializer must
 * fill intConstants, then stringConstants, then bootstrapArgs, because each table is indexed by
 * the one before it. The bootstrap method reads all three tables to turn a numbered record into a
 * class, a member and a kind of lookup.
 */
package net.galrevik.serverapi.language.placeholder;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each instance owns only its own context map. Everything else is static and shared by every
 * instance, including the decoded tables and the linked call sites.
 */
public class PlaceholderCollection {

    /**
     * Public and mutable, so callers can put keys into it directly and skip the marker wrapping
     * that addContext and removeContext apply. The public methods do not read this field by name:
     * they get their map through the contextMap wrappers, whose signature is PlaceholderCollection
     * to HashMap.
     */
    public final HashMap<String,PlaceholderContext<?>> contexts = new HashMap<>();

    /**
     * Adds the context of the replacement.
     * The placeholder string is wrapped into the default markers unless it already starts or ends with them.
     * @param placeholder The placeholder text which should be replaced on calling the replace method.
     * @param context The replacement context.
     * @return the changed instance
     */
    public PlaceholderCollection addContext(String placeholder, PlaceholderContext<?> context){
        // Both tests are negated and joined by AND, so wrapping happens only when the text neither
        // starts with stringConstants[0] nor ends with stringConstants[1]. A text that already has
        // just one of the two markers is stored exactly as given. Take open marker O and close
        // marker C: "name" becomes O + "name" + C, while O + "name" with no C is kept unchanged.
        if (!startsWith2(placeholder, stringConstants[0]) && !endsWith2(placeholder, stringConstants[1]))
            placeholder = toString4(append9(append10(append11(new StringBuilder(), stringConstants[2]), placeholder), stringConstants[3]));

        // The key stored is the possibly wrapped text, so a later replace must see that exact text
        // in its input. The value returned by the put wrapper is discarded.
        put(contextMap5(this), placeholder, context);
        // Returning the same instance lets registrations be chained.
        return this;
    }

    /**
     * Adds the context of the replacement.
     * Depending on its first character, the placeholder is combined with the prefix before it is added.
     * @param prefix The prefix of the placeholder.
     * @param placeholder The placeholder text which should be replaced on calling the replace method.
     * @param context The replacement context.
     * @return the changed instance
     */
    public PlaceholderCollection addContext(String prefix, String placeholder, PlaceholderContext<?> context){
        // This rewrite runs before the first-character tests, so those tests and the final key all
        // see the rewritten text, not the caller's original.
        placeholder = replace(placeholder, stringConstants[9], stringConstants[10]);

        // The first character is taken as substring(intConstants[0], intConstants[1]), and
        // intConstants[1] is 1, so it is a one-character string. The first branch applies when
        // that character occurs in the string from openMarker() and the prefix is not empty. The
        // text is then rebuilt from the prefix, the toLowerCase result of that character, and the
        // remainder from index 1. The branches are exclusive: if the first test fails, the else-if
        // is checked instead.
        if (contains(openMarker(), substring(placeholder, intConstants[0], intConstants[1])) && !isEmpty(prefix))
            placeholder = toString(append(append2(append3(new StringBuilder(), prefix), toLowerCase(substring2(placeholder, intConstants[0], intConstants[1]))), substringFrom(placeholder, intConstants[1])));
        else if (contains2(stringConstants[11], substring3(placeholder, intConstants[0], intConstants[1])) && isEmpty2(prefix))
            placeholder = toString2(append4(append5(new StringBuilder(), toUpperCase(substring4(placeholder, intConstants[0], intConstants[1]))), substringFrom2(placeholder, intConstants[1])));

        // Registration goes through the addContextTo call site, and whatever instance that target
        // returns is what the caller gets back. This overload does no marker wrapping of its own.
        return addContextTo(this,placeholder,context);
    }

    /**
     * Removes a context from this collection.
     * The placeholder string is wrapped into the default markers unless it already starts or ends with them.
     * @param placeholder the placeholder read from the context.
     * @return the changed instance
     */
    public PlaceholderCollection removeContext(String placeholder){
        // This is the same neither-starts-nor-ends test as in addContext, but it reads slots 4 and
        // 5. Removal finds the key only if these markers produce the same text that registration
        // stored.
        if (!startsWith(placeholder, stringConstants[4]) && !endsWith(placeholder, stringConstants[5]))
            placeholder = toString3(append6(append7(append8(new StringBuilder(), stringConstants[6]), placeholder), stringConstants[7]));

        // The result of the remove wrapper is discarded. Removing a key that is absent leaves the
        // collection as it was and still returns this.
        remove(contextMap(this), placeholder);
        return this;
    }

    /**
     * @return the collection of replacement contexts as map for further actions.
     */
    public HashMap<String,PlaceholderContext<?>> getContexts() {
        // Whatever the contextMap2 target returns is handed to the caller as it is. Changes the
        // caller makes to it are seen by replace when that target returns the live map.
        return contextMap2(this);
    }

    /**
     * Replaces registered placeholders in the input text. If input text is null, a fixed default string is returned.
     * @param text The input, which might need a replacement.
     * @return the replaced text.
     */
    public String replace(String text){
        // Null input gives the fixed text in stringConstants[8], never null, so callers can use
        // the result without a null check.
        if (text == null)
            return stringConstants[8];

        // Keys are visited in the map's iteration order. Each step works on the text left by the
        // step before, so a replacement value that itself contains another key may or may not be
        // replaced later, depending on that order.
        Iterator iterator = iterator(keySet(contextMap3(this)));
        while (hasNext(iterator)) {
            String placeholder = (String) next(iterator);
            // A map may hold a null key, and it is skipped here rather than passed on as a search
            // text.
            if (placeholder == null) continue;
            // The context is fetched by key in a second map lookup, so a key whose value is null
            // ends up the same as a missing key.
            PlaceholderContext<?> context = (PlaceholderContext<?>) get(contextMap4(this), placeholder);
            if (context == null) continue;
            Object result = resolve(context);
            // A context that resolves to null leaves its placeholder in the text unchanged instead
            // of inserting the text "null".
            if (result == null) continue;
            // valueOf turns the resolved object into text, and replace2 substitutes it for the
            // placeholder in the current text. The result becomes the input for the next key.
            text = replace2(text, placeholder, valueOf(result));
        }
        return text;
    }

    /**
     * Derives a secret key by hashing the UTF-8 bytes of key and cutting or zero-padding the
     * digest to intConstants[8] bytes with Arrays.copyOf. The input is Base64 decoded, then
     * decrypted with a DES cipher and read as UTF-8. intConstants[2] is 2, which is
     * Cipher.DECRYPT_MODE. Any exception is printed and null is returned, so a failed entry leaves
     * null in its table slot.
     */
    private static String decryptDes(String input, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(intConstants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes, but the full digest becomes the key with no resizing, and the digest,
     * key and cipher algorithms all come from the literals given here. Failures likewise print the
     * stack trace and give null.
     */
    private static String decryptDesDigest(String input, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(intConstants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64 decodes the input to a UTF-8 string, then XORs each character with a key character
     * taken in a repeating cycle. i and j always advance together, so key index i modulo the key
     * length walks the key over and over. With a 3-character key, input position 4 uses key
     * character 1. XOR undoes itself, so applying the same key to the result gives the decoded
     * text back.
     */
    private static String decodeBase64Xor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        for (int i = 0, j = 0; j < input.length(); i++, j++) {
            char c = input.charAt(j);
            builder.append((char) (c ^ key.toCharArray()[i % key.toCharArray().length]));
        }
        return builder.toString();
    }

    /**
     * Fills the shared text table that every public method and the bootstrap depend on. Each slot
     * is set by one of the three decoders. The slots are written in a mixed order of intConstants
     * indexes, but only the final contents matter. This must run after initConstants, because both
     * the array size and every index come from that table.
     */
    private static void initStrings() {
        stringConstants = new String[intConstants[36]];
        stringConstants[intConstants[0]] = decodeBase64Xor("", "");
        stringConstants[intConstants[1]] = decodeBase64Xor("", "");
        stringConstants[intConstants[2]] = decryptDesDigest("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptDesDigest("", "");
        stringConstants[intConstants[5]] = decodeBase64Xor("", "");
        stringConstants[intConstants[6]] = decodeBase64Xor("", "");
        stringConstants[intConstants[7]] = decryptDesDigest("", "");
        stringConstants[intConstants[8]] = decryptDesDigest("", "");
        stringConstants[intConstants[9]] = decodeBase64Xor("", "");
        stringConstants[intConstants[10]] = decodeBase64Xor("", "");
        stringConstants[intConstants[11]] = decryptDesDigest("", "");
        stringConstants[intConstants[12]] = decryptDesDigest("", "");
        stringConstants[intConstants[14]] = decodeBase64Xor("", "");
        stringConstants[intConstants[15]] = decryptDesDigest("", "");
        stringConstants[intConstants[16]] = decryptDesDigest("", "");
        stringConstants[intConstants[17]] = decryptDes("", "");
        stringConstants[intConstants[19]] = decryptDes("", "");
        stringConstants[intConstants[20]] = decryptDes("", "");
        stringConstants[intConstants[18]] = decryptDes("", "");
        stringConstants[intConstants[21]] = decryptDes("", "");
        stringConstants[intConstants[22]] = decodeBase64Xor("", "");
        stringConstants[intConstants[23]] = decryptDesDigest("", "");
        stringConstants[intConstants[13]] = decryptDes("", "");
        stringConstants[intConstants[24]] = decryptDesDigest("", "");
        stringConstants[intConstants[25]] = decodeBase64Xor("", "");
        stringConstants[intConstants[26]] = decryptDesDigest("", "");
        stringConstants[intConstants[27]] = decryptDesDigest("", "");
        stringConstants[intConstants[28]] = decodeBase64Xor("", "");
        stringConstants[intConstants[29]] = decryptDes("", "");
        stringConstants[intConstants[30]] = decryptDes("", "");
        stringConstants[intConstants[31]] = decryptDesDigest("", "");
        stringConstants[intConstants[32]] = decryptDesDigest("", "");
        stringConstants[intConstants[33]] = decryptDes("", "");
        stringConstants[intConstants[34]] = decryptDes("", "");
        stringConstants[intConstants[35]] = decryptDes("", "");
    }

    /**
     * Decoded text constants shared by all methods, indexed through intConstants. Slots 0 to 11
     * serve the public methods as marker and rewrite texts, slot 12 is the field separator for
     * bootstrap records, and later slots feed bootstrapArgs.
     */
    private static String[] stringConstants;

    /**
     * Builds the 37 integers used as table sizes, table indexes, substring bounds and the cipher
     * mode. Every other table is sized and indexed through these, so no other initializer can run
     * before this one.
     */
    private static void initConstants() {
        intConstants = new int[37];
        intConstants[0] = (0x5e ^ 0x11 ^ (0xec ^ 0xc0)) & (219 + 196 - 239 + 70 ^ 73 + 77 - 94 + 93 ^ -" ".length());
        // The lengths of one-, two- and three-space literals give 1, 2 and 3 for slots 1 to 3.
        // These serve as the first-character substring end, the cipher mode and a bootstrap record
        // field index.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x73 ^ 0x45 ^ (0x7c ^ 0x4e);
        intConstants[5] = 0x51 ^ 0x66 ^ (0x94 ^ 0xa6);
        intConstants[6] = 0x63 ^ 0x72 ^ (0x17 ^ 0);
        intConstants[7] = 87 + 59 - 92 + 119 ^ 167 + 28 - 166 + 141;
        intConstants[8] = 0x32 ^ 0x3a;
        intConstants[9] = 0x78 ^ 0x3f ^ (0x88 ^ 0xc6);
        intConstants[10] = 0x27 ^ 0x2d;
        intConstants[11] = 0x8e ^ 0x85;
        intConstants[12] = 0x18 ^ 0x2f ^ (0xb1 ^ 0x8a);
        intConstants[13] = 19 + 148 - 0 + 1 ^ 142 + 111 - 211 + 149;
        intConstants[14] = 0xbf ^ 0x81 ^ (0x1e ^ 0x2d);
        intConstants[15] = 76 + 50 - -53 + 3 ^ 94 + 169 - 110 + 31;
        intConstants[16] = 0x67 ^ 0x40 ^ (0x66 ^ 0x4e);
        intConstants[17] = 0x57 ^ 0x40 ^ (0x3c ^ 0x3b);
        intConstants[18] = 0xa4 ^ 0xb7;
        intConstants[19] = 0x73 ^ 0x62;
        intConstants[20] = 118 + 80 - 147 + 97 ^ 38 + 43 - -7 + 46;
        intConstants[21] = 0x91 ^ 0x85;
        intConstants[22] = 0x31 ^ 0x6b ^ (3 ^ 0x4c);
        intConstants[23] = 0x53 ^ 0x45;
        intConstants[24] = 0xf3 ^ 0xb9 ^ (0xd1 ^ 0x83);
        intConstants[25] = 0x9c ^ 0x99 ^ (6 ^ 0x1a);
        intConstants[26] = 0xe9 ^ 0x91 ^ (0x58 ^ 0x3a);
        intConstants[27] = 0x77 ^ 0x6c;
        intConstants[28] = 135 + 51 - 156 + 134 ^ 166 + 131 - 206 + 93;
        intConstants[29] = 122 + 108 - 218 + 165 ^ 104 + 124 - 155 + 99;
        intConstants[30] = 0x64 ^ 0x71 ^ (0x31 ^ 0x3a);
        intConstants[31] = 0x61 ^ 0x2a ^ (0xd8 ^ 0x8c);
        intConstants[32] = 89 + 77 - 67 + 35 ^ 156 + 137 - 190 + 63;
        intConstants[33] = 119 + 69 - 124 + 70 ^ 89 + 135 - 78 + 21;
        intConstants[34] = 0x88 ^ 0xaa;
        intConstants[35] = 0xb3 ^ 0x90;
        intConstants[36] = 8 + 55 - -57 + 28 ^ 52 + 173 - 60 + 11;
    }

    /**
     * Filled once in the static block and only read afterwards. Every use site depends on each
     * slot keeping its value.
     */
    private static int[] intConstants;

    static {
        // The order is required: strings are indexed by the constants, and bootstrap records are
        // copied from the strings.
        initConstants();
        initStrings();
        initBootstrapArgs();
    }

    /**
     * Each entry is one separator-delimited record that bootstrap looks up by the number in a call
     * site's name. The record gives the owner class, the member name, a descriptor or class index,
     * and a kind field.
     */
    private static String[] bootstrapArgs;

    /**
     * Copies decoded records from stringConstants into bootstrapArgs at mixed positions, in an
     * array of intConstants[13] entries. It then sets up the two classes that field-kind records
     * refer to by index. Each target slot must line up with the number its call site names.
     */
    private static void initBootstrapArgs() {
        bootstrapArgs = new String[intConstants[13]];
        bootstrapArgs[intConstants[14]] = stringConstants[intConstants[14]];
        bootstrapArgs[intConstants[0]] = stringConstants[intConstants[15]];
        bootstrapArgs[intConstants[6]] = stringConstants[intConstants[16]];
        bootstrapArgs[intConstants[2]] = stringConstants[intConstants[17]];
        bootstrapArgs[intConstants[18]] = stringConstants[intConstants[19]];
        bootstrapArgs[intConstants[17]] = stringConstants[intConstants[20]];
        bootstrapArgs[intConstants[9]] = stringConstants[intConstants[18]];
        bootstrapArgs[intConstants[8]] = stringConstants[intConstants[21]];
        bootstrapArgs[intConstants[16]] = stringConstants[intConstants[22]];
        bootstrapArgs[intConstants[20]] = stringConstants[intConstants[23]];
        bootstrapArgs[intConstants[19]] = stringConstants[intConstants[13]];
        bootstrapArgs[intConstants[1]] = stringConstants[intConstants[24]];
        bootstrapArgs[intConstants[12]] = stringConstants[intConstants[25]];
        bootstrapArgs[intConstants[22]] = stringConstants[intConstants[26]];
        bootstrapArgs[intConstants[7]] = stringConstants[intConstants[27]];
        bootstrapArgs[intConstants[5]] = stringConstants[intConstants[28]];
        bootstrapArgs[intConstants[11]] = stringConstants[intConstants[29]];
        bootstrapArgs[intConstants[10]] = stringConstants[intConstants[30]];
        bootstrapArgs[intConstants[15]] = stringConstants[intConstants[31]];
        bootstrapArgs[intConstants[3]] = stringConstants[intConstants[32]];
        bootstrapArgs[intConstants[23]] = stringConstants[intConstants[33]];
        bootstrapArgs[intConstants[4]] = stringConstants[intConstants[34]];
        bootstrapArgs[intConstants[21]] = stringConstants[intConstants[35]];
        // The array has 2 entries, since intConstants[2] is 2. Field lookups choose the field type
        // by parsing the record's third part as an index into it.
        bootstrapClasses = new Class[intConstants[2]];
        bootstrapClasses[intConstants[0]] = HashMap.class;
        bootstrapClasses[intConstants[1]] = String.class;
    }

    /**
     * Read only by bootstrap for getter and setter records.
     */
    private static Class[] bootstrapClasses;

    /**
     * Has the shape (Lookup, String, MethodType) to CallSite that signature0 describes, which is
     * how bootstrapHandle finds it. The name is parsed as a decimal index into bootstrapArgs. The
     * requested type is not used to pick the member; Linkage.site compares it against the target
     * afterwards.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // String.split reads the separator in stringConstants[12] as a regular expression. A
            // separator containing regex metacharacters would split differently from a plain text
            // match.
            String[] args = bootstrapArgs[Integer.parseInt(name)].split(stringConstants[intConstants[12]]);
            // Class.forName loads the owner class named in the first record field, using this
            // class's loader.
            Class<?> cls = Class.forName(args[intConstants[0]]);
            String member = args[intConstants[1]];
            MethodHandle target;
            // the length of the fourth entry selects the kind of member lookup
            int kind = args[intConstants[3]].length();
            // Kinds 0 to 2 are methods: the third field is a JVM method descriptor, resolved with
            // this class's loader. A fourth field of length 2 gives findVirtual, so the receiver
            // becomes the first handle parameter. Lengths 1 and 0 give findStatic.
            if (kind <= intConstants[2]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(args[intConstants[2]], PlaceholderCollection.class.getClassLoader());
                if (kind == intConstants[2])
                    target = caller.findVirtual(cls, member, descriptor);
                else
                    target = caller.findStatic(cls, member, descriptor);
            } else {
                // Kinds above 2 are fields. Here the third field is a decimal index into
                // bootstrapClasses that names the field type, either HashMap or String.
                Class<?> invokeCls = bootstrapClasses[Integer.parseInt(args[intConstants[2]])];
                // Length 3 gives an instance getter, 4 a static getter and 5 an instance setter.
                // Any greater length falls to the default, a static setter.
                switch (kind) {
                    case 3:
                        target = caller.findGetter(cls, member, invokeCls);
                        break;
                    case 4:
                        target = caller.findStaticGetter(cls, member, invokeCls);
                        break;
                    case 5:
                        target = caller.findSetter(cls, member, invokeCls);
                        break;
                    default:
                        target = caller.findStaticSetter(cls, member, invokeCls);
                        break;
                }
            }
            // A ConstantCallSite target can never change, so once a wrapper's cell holds it, that
            // wrapper always calls the same member.
            return new ConstantCallSite(target);
        }catch (Exception ex){
            // Any failure is printed and null is returned. Linkage.site's instanceof check rejects
            // null, so the wrapper caches a BootstrapMethodError in its cell.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the call site in cell 0 with the (String, String, String) to String type from
     * signature1. The first call links the site, and later calls reuse the cell. Every other
     * wrapper follows this same pattern, each with its own cell index.
     */
    private static String replace(String p0,String p1,String p2){
        // A null cell means the site has not been linked yet. Threads may race through this block,
        // and keep settles which result stays.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site calls the bootstrap with this class's lookup, the name and the
                // expected type, and checks that the target has that exact type before it is kept.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature1()), null);
            } catch (LinkageError error) {
                // The linkage error is stored instead of thrown. Every later call rethrows the
                // same error from get and never retries the linking.
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the argument types and the cast return type to match signature1
            // exactly. Changing one without the other throws WrongMethodTypeException at the call.
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1,p2);
        }catch (Throwable throwable){
            // pass rethrows the throwable unchanged, checked ones included, without wrapping.
            // Callers therefore see the target's own exception.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by replace and replace2. Each still links its own site in its own cell.
     */
    private static MethodType signature1(){
        Class<?>[] parameters = { String.class,String.class,String.class};
        return MethodType.methodType(String.class,parameters);
    }

    /**
     * Cell 1 holds the bootstrap MethodHandle, looked up as a static method of this class with
     * signature0. Every wrapper asks for it when it first links its own site.
     */
    private static MethodHandle bootstrapHandle(){
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, (MethodHandles.lookup().findStatic(PlaceholderCollection.class,"",signature0())), null);
            } catch (ReflectiveOperationException error) {
                // failure turns the reflective exception into the matching LinkageError, so the
                // cell caches an error type that get can rethrow unchecked.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // When the lookup failed, get rethrows the cached error here, and the calling wrapper's
        // LinkageError catch stores it in that wrapper's own cell too.
        return (MethodHandle)linked.get();
    }

    /**
     * Bootstrap shape: lookup, call-site name and requested type in, CallSite out.
     */
    private static MethodType signature0(){
        Class<?>[] parameters = { MethodHandles.Lookup.class,String.class,MethodType.class};
        return MethodType.methodType(CallSite.class,parameters);
    }

    /**
     * Cell 2, used by the prefix branch of addContext. The second parameter is declared as
     * CharSequence because signature2 uses it, and the exact match forbids narrowing it to String.
     */
    private static boolean contains(String p0,CharSequence p1){
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature2(){
        Class<?>[] parameters = { String.class,CharSequence.class};
        return MethodType.methodType(boolean.class,parameters);
    }

    /**
     * Cell 3 takes no arguments. Its result is the string that addContext searches for the
     * placeholder's first character.
     */
    private static String openMarker(){
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact();
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature3(){
        Class<?>[] parameters = { };
        return MethodType.methodType(String.class,parameters);
    }

    /**
     * Cell 4, the first of four separate substring sites with signature4. Each names its own
     * record, so they may resolve to different members.
     */
    private static String substring(String p0,int p1,int p2){
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1,p2);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature4(){
        Class<?>[] parameters = { String.class,int.class,int.class};
        return MethodType.methodType(String.class,parameters);
    }

    /**
     * Cell 5 tests the prefix in the first branch of the prefix overload.
     */
    private static boolean isEmpty(String p0){
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature5(){
        Class<?>[] parameters = { String.class};
        return MethodType.methodType(boolean.class,parameters);
    }

    /**
     * Cell 6 turns the builder into text for the prefix branch.
     */
    private static String toString(StringBuilder p0){
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature6(){
        Class<?>[] parameters = { StringBuilder.class};
        return MethodType.methodType(String.class,parameters);
    }

    /**
     * Cell 7. append2 and append3 have the same signature7 type but own cells 8 and 9, so each
     * links from its own record and is cached separately.
     */
    private static StringBuilder append(StringBuilder p0,String p1){
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature7(){
        Class<?>[] parameters = { StringBuilder.class,String.class};
        return MethodType.methodType(StringBuilder.class,parameters);
    }

    private static StringBuilder append2(StringBuilder p0,String p1){
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder append3(StringBuilder p0,String p1){
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 10, with signature8 (String to String), shared with toUpperCase in cell 19.
     */
    private static String toLowerCase(String p0){
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature8(){
        Class<?>[] parameters = { String.class};
        return MethodType.methodType(String.class,parameters);
    }

    /**
     * Cell 11 gives the first character that the prefix branch passes to toLowerCase.
     */
    private static String substring2(String p0,int p1,int p2){
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1,p2);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 12 gives the remainder from the given index, with signature9 (String, int) to String.
     */
    private static String substringFrom(String p0,int p1){
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature9(){
        Class<?>[] parameters = { String.class,int.class};
        return MethodType.methodType(String.class,parameters);
    }

    /**
     * Cell 13, used by the else branch to test the first character against stringConstants[11].
     */
    private static boolean contains2(String p0,CharSequence p1){
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 14 takes the first character for the else-branch test.
     */
    private static String substring3(String p0,int p1,int p2){
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1,p2);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 15; the else branch needs this to return true for the prefix.
     */
    private static boolean isEmpty2(String p0){
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cells 16 to 18 build the else-branch result: toString2 ends the chain that append5 starts
     * and append4 continues.
     */
    private static String toString2(StringBuilder p0){
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder append4(StringBuilder p0,String p1){
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder append5(StringBuilder p0,String p1){
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 19 is applied to the single first character in the else branch.
     */
    private static String toUpperCase(String p0){
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 20 takes the first character that toUpperCase receives.
     */
    private static String substring4(String p0,int p1,int p2){
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1,p2);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 21 gives the tail appended after the upper-case character.
     */
    private static String substringFrom2(String p0,int p1){
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 22. The raw PlaceholderContext parameter matches signature10, which names the erased
     * class, so the generic type has no effect on the exact match.
     */
    private static PlaceholderCollection addContextTo(PlaceholderCollection p0,String p1,PlaceholderContext p2){
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (PlaceholderCollection) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1,p2);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature10(){
        Class<?>[] parameters = { PlaceholderCollection.class,String.class,PlaceholderContext.class};
        return MethodType.methodType(PlaceholderCollection.class,parameters);
    }

    /**
     * Cell 23 holds removeContext's start test. It has signature11 (String, String) to boolean,
     * which endsWith and the cells 42 and 43 pair also use.
     */
    private static boolean startsWith(String p0,String p1){
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature11(){
        Class<?>[] parameters = { String.class,String.class};
        return MethodType.methodType(boolean.class,parameters);
    }

    /**
     * Cell 24 holds removeContext's end test.
     */
    private static boolean endsWith(String p0,String p1){
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cells 25 to 28 build the wrapped key for removeContext: append8 runs first, then append7,
     * then append6, and toString3 finishes.
     */
    private static String toString3(StringBuilder p0){
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder append6(StringBuilder p0,String p1){
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder append7(StringBuilder p0,String p1){
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder append8(StringBuilder p0,String p1){
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 29, with signature12 (HashMap, Object) to Object, shared with get in cell 37.
     */
    private static Object remove(HashMap p0,Object p1){
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature12(){
        Class<?>[] parameters = { HashMap.class,Object.class};
        return MethodType.methodType(Object.class,parameters);
    }

    /**
     * Cell 30 gives the map used by removeContext. Each public method reaches the map through its
     * own contextMap cell: 30, 31, 34, 38 and 49.
     */
    private static HashMap contextMap(PlaceholderCollection p0){
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature13(){
        Class<?>[] parameters = { PlaceholderCollection.class};
        return MethodType.methodType(HashMap.class,parameters);
    }

    /**
     * Cell 31 gives the map that getContexts returns.
     */
    private static HashMap contextMap2(PlaceholderCollection p0){
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 32 turns the key set into the iterator that replace walks.
     */
    private static Iterator iterator(Set p0){
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature14(){
        Class<?>[] parameters = { Set.class};
        return MethodType.methodType(Iterator.class,parameters);
    }

    /**
     * Cell 33, with signature15 (HashMap to Set).
     */
    private static Set keySet(HashMap p0){
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (Set) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature15(){
        Class<?>[] parameters = { HashMap.class};
        return MethodType.methodType(Set.class,parameters);
    }

    /**
     * Cell 34 gives the map whose keys replace iterates.
     */
    private static HashMap contextMap3(PlaceholderCollection p0){
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cells 35 and 36 drive the loop in replace. hasNext must be called before each next, the
     * order the loop keeps.
     */
    private static boolean hasNext(Iterator p0){
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature16(){
        Class<?>[] parameters = { Iterator.class};
        return MethodType.methodType(boolean.class,parameters);
    }

    private static Object next(Iterator p0){
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature17(){
        Class<?>[] parameters = { Iterator.class};
        return MethodType.methodType(Object.class,parameters);
    }

    /**
     * Cell 37 looks up the context for each key during replace.
     */
    private static Object get(HashMap p0,Object p1){
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 38 gives the map for that per-key lookup, linked apart from the one in cell 34.
     */
    private static HashMap contextMap4(PlaceholderCollection p0){
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 39 produces the value for one placeholder. Its raw parameter and Object result match
     * signature18.
     */
    private static Object resolve(PlaceholderContext p0){
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature18(){
        Class<?>[] parameters = { PlaceholderContext.class};
        return MethodType.methodType(Object.class,parameters);
    }

    /**
     * Cell 40 does the actual substitution in replace, with the same type as cell 0.
     */
    private static String replace2(String p0,String p1,String p2){
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1,p2);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 41 turns the resolved object into the inserted text.
     */
    private static String valueOf(Object p0){
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature19(){
        Class<?>[] parameters = { Object.class};
        return MethodType.methodType(String.class,parameters);
    }

    /**
     * Cells 42 and 43 hold the marker tests in addContext, apart from cells 23 and 24 used by
     * removeContext.
     */
    private static boolean startsWith2(String p0,String p1){
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static boolean endsWith2(String p0,String p1){
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cells 44 to 47 build the wrapped key for addContext: append11 runs first, then append10 and
     * append9, and toString4 finishes.
     */
    private static String toString4(StringBuilder p0){
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder append9(StringBuilder p0,String p1){
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder append10(StringBuilder p0,String p1){
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static StringBuilder append11(StringBuilder p0,String p1){
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 48, with signature20 (HashMap, Object, Object) to Object, stores a context in
     * addContext.
     */
    private static Object put(HashMap p0,Object p1,Object p2){
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(p0,p1,p2);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType signature20(){
        Class<?>[] parameters = { HashMap.class,Object.class,Object.class};
        return MethodType.methodType(Object.class,parameters);
    }

    /**
     * Cell 49 is the highest index in use. Cells has exactly 50 slots, so a new wrapper needs a
     * larger array.
     */
    private static HashMap contextMap5(PlaceholderCollection p0){
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",signature13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite)linked.get()).getTarget().invokeExact(p0);
        }catch (Throwable throwable){
            throw Linkage.pass(throwable);
        }
    }

    /**
     * One immutable result of linking: either the linked object or the LinkageError that stopped
     * it. Only one of the two is set at any time.
     */
    private static final class Linkage {
        final Object value;
        final LinkageError error;
        /**
         * The array is static, so every instance and thread shares the linked sites. Cell 1 holds
         * the bootstrap handle, and the other indexes belong to one wrapper each.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(50);
        Linkage(Object value,LinkageError error){
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet writes only into an empty cell, and the method returns whatever the cell
         * then holds. The first result stored wins, and a losing thread uses the winner's entry,
         * dropping its own.
         */
        static Linkage keep(int cell,Object value,LinkageError error){
            cells.compareAndSet(cell,null,new Linkage(value,error));
            return cells.get(cell);
        }
        /**
         * A stored error is thrown again on every call, so a cell that failed to link fails the
         * same way each time.
         */
        Object get(){
            if(error != null) throw error;
            return value;
        }
        /**
         * The arguments are the lookup, the name and the requested MethodType, so arguments[2] is
         * the type the target must have. A result that is not a CallSite, or whose target type
         * differs, is rejected. Errors pass through unchanged, and any other throwable becomes a
         * BootstrapMethodError, which the wrappers' LinkageError catch stores.
         */
        static Object site(MethodHandle bootstrap, Object... arguments){
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite)) throw new ClassCastException();
                if(!((CallSite)made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            }catch (Error error){
                throw error;
            }catch (Throwable throwable){
                throw new BootstrapMethodError(throwable);
            }
        }
        /**
         * Accepts only a bootstrap with at least two parameters whose first is a Lookup. It
         * invokes the bootstrap and passes the result through identity on the class in
         * arguments[2], which converts the value to that type or fails. Any non-Error failure is
         * wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments){
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }catch (Error error){
                throw error;
            }catch (Throwable throwable){
                throw new BootstrapMethodError(throwable);
            }
        }
        /**
         * Maps a reflective exception to the matching LinkageError. A cause that is already a
         * LinkageError is returned as it is. Otherwise IllegalAccessException gives
         * IllegalAccessError, NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException
         * gives NoSuchFieldError, and anything else gives IncompatibleClassChangeError. A
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException ex){
            if(ex.getCause() instanceof LinkageError) return (LinkageError)ex.getCause();
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if(ex instanceof IllegalAccessException) error = new IllegalAccessError(ex.getMessage());
            if(ex instanceof NoSuchMethodException) error = new NoSuchMethodError(ex.getMessage());
            if(ex instanceof NoSuchFieldException) error = new NoSuchFieldError(ex.getMessage());
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
