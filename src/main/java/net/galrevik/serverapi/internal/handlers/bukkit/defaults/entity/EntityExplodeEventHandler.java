/*
 * Forwards Bukkit entity-explosion events to the listeners the core's listener provider iterates
 * over. It also holds static lookup tables and a bootstrap method that resolves method and field
 * handles from text descriptors. The static initializer fills an int table first, then decodes
 * strings into encoded, then copies them into descriptors. bootstrap reads all three tables, so it
 * only works once class initialization has finished. Decoding uses three helpers: one
 * Base64-plus-XOR decoder and two Base64-plus-cipher decryptors.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityExplodeEvent;

public class EntityExplodeEventHandler extends BukkitEventHandler {

    /**
     * Small index constants computed at class load. Worked through initInts, they are 0, 1, 3, 2,
     * 4, 5, 7, 6, 8, and the other methods use them in place of literal indexes and sizes.
     */
    private static int[] ints;
    private static String[] descriptors;
    private static String[] encoded;
    private static Class[] classes;

    static {
        // Order matters: initEncoded and initDescriptors both index ints, and initDescriptors
        // copies slots that initEncoded must already have filled.
        initInts();
        initEncoded();
        initDescriptors(); //now descriptors is initialized
    }

    /**
     * Generic entry point; the cast throws ClassCastException for any other event type.
     */
    @Override
    public void handleEvent(Event event) {
        handleEvent((EntityExplodeEvent) event);
    }

    @EventHandler
    public void handleEvent(EntityExplodeEvent event) {
        CloudBasedCore l_cloudCore = CloudBasedCore.getInstance();
        BukkitCore l_core = l_cloudCore.bukkit();
        ListenerProvider l_provider = l_core.getListenerProvider();
        // Each handler receives the exploding entity separately, plus the full event.
        l_provider.iterator((handler) -> handler.onEntityExplode(event.getEntity(), event));
    }

    /**
     * The method name is parsed as an index into descriptors, and that entry is split on
     * encoded[0] into class name, member name, a kind marker and a type part. Only the marker's
     * length is checked: 2 means a virtual method and 0 or 1 a static method, both typed from a
     * JVM method descriptor. 3 means a getter, 4 a static getter, 5 a setter and anything longer a
     * static setter, with the field type looked up in classes by index. For example, a marker of
     * length 4 yields findStaticGetter. Any exception prints its trace and returns null instead of
     * a call site.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup theLookup, final String theMethodName, final MethodType theMethodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            final String[] l_descriptor = descriptors[Integer.parseInt(theMethodName)].split(encoded[ints[0]]);
            final Class<?> l_class = Class.forName(l_descriptor[ints[0]]);
            final String l_methodName = l_descriptor[ints[1]];
            MethodHandle l_methodHandle = null;
            final int l_methodLength = l_descriptor[ints[2]].length();
            if (l_methodLength <= ints[3]) {
                final MethodType l_methodType = MethodType.fromMethodDescriptorString(l_descriptor[ints[3]], EntityExplodeEventHandler.class.getClassLoader());
                if (l_methodLength == ints[3]) {
                    l_methodHandle = theLookup.findVirtual(l_class, l_methodName, l_methodType);
                } else {
                    l_methodHandle = theLookup.findStatic(l_class, l_methodName, l_methodType);
                }
            } else {
                final Class<?> l_typeLookup = classes[Integer.parseInt(l_descriptor[ints[3]])];
                if (l_methodLength == ints[2]) {
                    l_methodHandle = theLookup.findGetter(l_class, l_methodName, l_typeLookup);
                } else if (l_methodLength == ints[4]) {
                    l_methodHandle = theLookup.findStaticGetter(l_class, l_methodName, l_typeLookup);
                } else if (l_methodLength == ints[5]) {
                    l_methodHandle = theLookup.findSetter(l_class, l_methodName, l_typeLookup);
                } else {
                    l_methodHandle = theLookup.findStaticSetter(l_class, l_methodName, l_typeLookup);
                }
            }
            return new ConstantCallSite(l_methodHandle);
        } catch (Exception theException) {
            theException.printStackTrace();
            return null;
        }
    }

    private static void initEncoded() {
        // Sized 8 (ints[8]). Slots 0 through 7 are all filled below, and slot 0 is the separator
        // that bootstrap splits descriptors on.
        encoded = new String[ints[8]];
        encoded[ints[0]] = decryptDes("", "");
        encoded[ints[1]] = decodeXor("", "");
        encoded[ints[3]] = decryptCipher("", "");
        encoded[ints[2]] = decodeXor("", "");
        encoded[ints[4]] = decryptDes("", "");
        encoded[ints[5]] = decryptCipher("", "");
        encoded[ints[7]] = decryptCipher("", "");
        encoded[ints[6]] = decodeXor("", "");
    }

    private static String decodeXor(final String theString, final String theKey) {
        String l_string = theString;
        l_string = new String(Base64.getDecoder().decode(l_string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder l_builder = new StringBuilder();
        char[] l_key = theKey.toCharArray();
        int l_index = ints[0];
        for (char l_c : l_string.toCharArray()) {
            // The key repeats cyclically and indexing starts at ints[0], which is 0, so with a
            // three-character key the fifth character (index 4) is XORed with key[1].
            l_builder.append((char) ((int) l_c ^ l_key[l_index % l_key.length]));
            ++l_index;
        }
        return String.valueOf(l_builder);
    }

    private static void initDescriptors() {
        // Seven slots (ints[6]); the assignments fill indexes 0 to 6 from encoded slots 1 to 7, so
        // encoded slot 0 stays out of this table.
        descriptors = new String[ints[6]];
        descriptors[ints[3]] = encoded[ints[1]];
        descriptors[ints[7]] = encoded[ints[3]];
        descriptors[ints[0]] = encoded[ints[2]];
        descriptors[ints[4]] = encoded[ints[4]];
        descriptors[ints[5]] = encoded[ints[5]];
        descriptors[ints[1]] = encoded[ints[7]];
        descriptors[ints[2]] = encoded[ints[6]];
        // Has zero entries, since ints[0] is 0.
        classes = new Class[ints[0]];
    }

    private static String decryptCipher(final String theString, final String theKey) {
        String l_string = theString;
        try {
            final SecretKeySpec l_key = new SecretKeySpec(MessageDigest.getInstance("").digest(theKey.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher l_cipher = Cipher.getInstance("");
            // Mode ints[3] is 2, the value of Cipher.DECRYPT_MODE. The key is the digest of the
            // UTF-8 key text, and the input is Base64-decoded before decryption. Any failure
            // prints its trace and returns null.
            l_cipher.init(ints[3], l_key);
            return new String(l_cipher.doFinal(Base64.getDecoder().decode(l_string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception theException) {
            theException.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(final String theString, final String theKey) {
        String l_string = theString;
        try {
            // The digest is truncated or zero-padded to ints[8], 8 bytes, the key length DES uses.
            // Mode 2 is Cipher.DECRYPT_MODE.
            final SecretKeySpec l_key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(theKey.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            final Cipher l_cipher = Cipher.getInstance("DES");
            l_cipher.init(ints[3], l_key);
            return new String(l_cipher.doFinal(Base64.getDecoder().decode(l_string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception theException) {
            theException.printStackTrace();
        }
        return null;
    }

    private static void initInts() {
        ints = new int[9];
        // Both XORs give the same value, so x & ~x yields 0.
        ints[0] = (0x7D ^ 0x58) & ~(0x6E ^ 0x4B);
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x28 ^ 0x2C;
        ints[5] = 0x0D ^ 0x08;
        ints[6] = 0x7C ^ 0x72 ^ (0x9F ^ 0x96);
        // Addition binds tighter than ^, so this is 144 ^ 150, which is 6.
        ints[7] = 57 + 78 - 15 + 24 ^ 28 + 134 - 49 + 37;
        ints[8] = 0x1F ^ 0x17;
    }

}
