/*
 * A game with no behaviour, whose load, unload and register hooks do nothing and whose player
 * factory returns a DefaultGamePlayer for the given id. A static initializer fills lookup tables
 * in a fixed order: integer constants first, then strings decoded from them, then a descriptor
 * table copied from those strings. The bootstrap method reads the descriptor table to build a
 * constant call site from a method or field handle.
 */
package net.galrevik.games.empty;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.DefaultGamePlayer;
import net.galrevik.games.Game;

public class EmptyGame extends Game {
    /**
     * Small integer table that every later static step indexes, so it has to be filled before any
     * decoding runs.
     */
    private static int[] constants;

    static {
        // The order matters: the decoders read constants[0], [3] and [6], and initDescriptors
        // copies strings[1].
        initConstants();
        initStrings();
        initDescriptors();
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key index wraps with modulo, so with a three-character key, position 4 uses
        // keyChars[1]; the "".length() call in the update part has no effect.
        for (int i = constants[0], j = encoded.length(); i < j; "".length(), ++i) {
            sb.append((char) (encoded.charAt(i) ^ keyChars[i % keyChars.length]));
        }
        return String.valueOf(sb);
    }

    private static String[] strings;

    // Decrypts Base64 DES data with a key derived from a digest of the given key.
    private static String decryptDes(String encodedData, String key) {
        try {
            // The digest is cut to constants[6], which is 8 bytes, the DES key length.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[3] is 2, which is the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encodedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }

    private static String[] descriptors;

    private static Class<?>[] classes;

    public EmptyGame() {
    }

    /**
     * Each call builds a new player object.
     */
    public DefaultGamePlayer getNewGamePlayer_2(UUID uniqueId) {
        return new DefaultGamePlayer(uniqueId);
    }

    @Override
    public void load(GameAPI gameAPI) {
    }

    @Override
    public void unload() {
    }

    @Override
    public void register() {
    }

    @Override
    public AbstractGamePlayer getNewGamePlayer(UUID uuid) {
        // Delegates so that the override and the typed method always produce the same kind of
        // player.
        return getNewGamePlayer_2(uuid);
    }

    // Resolves a method or field handle from the descriptor table; the length of the kind part selects the lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is a decimal index into descriptors, and the entry splits on
            // strings[0] into owner class, member name, kind and type.
            String[] descriptorData = descriptors[Integer.parseInt(string)].split(strings[constants[0]]);
            Class<?> clazz = Class.forName(descriptorData[constants[0]]);
            String name = descriptorData[constants[1]];
            String handleKind = descriptorData[constants[2]];
            MethodHandle methodHandle = null;
            int kindLength = handleKind.length();
            // Kind length 2 gives a virtual method, and shorter gives a static method; 3 gives a
            // getter, 4 a static getter, 5 a setter, and anything longer a static setter.
            if (kindLength <= constants[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(descriptorData[constants[3]], EmptyGame.class.getClassLoader());
                if (kindLength == constants[3]) {
                    methodHandle = lookup.findVirtual(clazz, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(clazz, name, methodDesc);
                }
            } else {
                // For fields, the fourth part is an index into classes.
                Class<?> targetType = classes[Integer.parseInt(descriptorData[constants[3]])];
                if (kindLength == constants[2]) {
                    methodHandle = lookup.findGetter(clazz, name, targetType);
                } else if (kindLength == constants[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, name, targetType);
                } else if (kindLength == constants[5]) {
                    methodHandle = lookup.findSetter(clazz, name, targetType);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, name, targetType);
                }
            }
            // The call site stays bound to this handle permanently.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initConstants() {
        // The values are not in index order: constants[2] is 3 and constants[3] is 2.
        constants = new int[7];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 3;
        constants[3] = 2;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 8;
    }

    private static void initStrings() {
        strings = new String[constants[3]];
        strings[constants[0]] = decodeXor("", "");
        strings[constants[1]] = decryptDes("", "");
    }

    private static void initDescriptors() {
        // Holds one descriptor, and classes is created with zero entries.
        descriptors = new String[constants[1]];
        descriptors[constants[0]] = strings[constants[1]];
        classes = new Class[constants[0]];
    }
}
