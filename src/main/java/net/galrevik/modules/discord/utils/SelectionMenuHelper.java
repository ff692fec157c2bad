/*
 * Keeps a shared registry of open selection menus, each paired with a callback that receives the
 * options a user picked, and removes an entry once its result is handled. Creating a helper
 * registers it, get finds it by menu id, and onResult hands over the selection and then
 * unregisters it. A static initializer fills a constant table first, then string, descriptor and
 * class tables built from it. A bootstrap method turns an entry of those tables into a fixed
 * method or field handle.
 */
package net.galrevik.modules.discord.utils;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.dv8tion.jda.api.events.interaction.SelectionMenuEvent;
import net.dv8tion.jda.api.interactions.components.selections.SelectOption;
import net.dv8tion.jda.api.interactions.components.selections.SelectionMenu;

/**
 * Lombok generates a getter for each field, including one for the static registry.
 */
@Getter
public class SelectionMenuHelper {

    public final SelectionMenu selectionMenu;
    public final String identifier;
    public final Consumer<List<SelectOption>> consumer;

    /**
     * Process-wide registry shared by every instance; entries stay in it until destroy runs.
     */
    public static final List<SelectionMenuHelper> actives = new ArrayList<>();

    /**
     * Registering happens inside the constructor, so a helper is findable through get as soon as
     * it exists, and it keeps the menu id as it was at creation.
     */
    public SelectionMenuHelper(SelectionMenu selectionMenu, Consumer<List<SelectOption>> consumer){
        this.selectionMenu = selectionMenu;
        this.identifier = selectionMenu.getId();
        this.consumer = consumer;
        actives.add(this);
    }

    /**
     * Ids are compared ignoring case, so ids that differ only in case match one another and the
     * first registered wins; returns null when no entry matches.
     */
    public static SelectionMenuHelper get(SelectionMenu selectionMenu){
        return actives.stream().filter(actions -> actions.identifier.equalsIgnoreCase(selectionMenu.getId())).findFirst().orElse(null);
    }

    /**
     * The callback runs before the entry is removed, so a callback that throws leaves the helper
     * registered.
     */
    public void onResult(SelectionMenuEvent event){
        consumer.accept(event.getSelectedOptions());
        destroy();
    }

    /**
     * Removes entries equal to this instance; the class declares no equals, so Object identity
     * decides.
     */
    public void destroy(){
        actives.removeIf(actions -> actions.equals(this));
    }

    // Encoded string, descriptor and class tables resolved by the bootstrap method below.
    private static String[] strings;
    private static String[] descriptors;
    private static Class[] classes;
    private static int[] constants;

    /**
     * Slot 0 becomes the separator that bootstrap splits on, and slots 1 to 16 feed the sixteen
     * descriptor slots.
     */
    private static void initStrings(){
        strings = new String[17];
        strings[0] = decryptWithKey("", "");
        strings[1] = decryptWithKey("", "");
        strings[2] = xorDecode("", "");
        strings[3] = decryptWithKey("", "");
        strings[4] = xorDecode("", "");
        strings[5] = decryptDesWithKey("", "");
        strings[6] = xorDecode("", "");
        strings[7] = xorDecode("", "");
        strings[8] = decryptDesWithKey("", "");
        strings[9] = xorDecode("", "");
        strings[10] = decryptDesWithKey("", "");
        strings[11] = xorDecode("", "");
        strings[12] = decryptWithKey("", "");
        strings[13] = decryptWithKey("", "");
        strings[14] = xorDecode("", "");
        strings[15] = decryptDesWithKey("", "");
        strings[16] = decryptWithKey("", "");
    }

    /**
     * Must run before the other initializers, since the decoders and table builders index into
     * this array.
     */
    private static void initConstants(){
        constants = new int[18];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 3;
        constants[3] = 2;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 16;
        constants[7] = 11;
        constants[8] = 15;
        constants[9] = 10;
        constants[10] = 13;
        constants[11] = 6;
        constants[12] = 14;
        constants[13] = 7;
        constants[14] = 8;
        constants[15] = 9;
        constants[16] = 12;
        constants[17] = 0x11;
    }

    /**
     * Sizes the table from constants[6], which is 16, and scatters strings 1 to 16 across slots 0
     * to 15; for example, slot constants[4], which is 4, receives strings[1].
     */
    private static void initDescriptors(){
        descriptors = new String[constants[6]];
        descriptors[constants[4]] = strings[constants[1]];
        descriptors[constants[7]] = strings[constants[3]];
        descriptors[constants[8]] = strings[constants[2]];
        descriptors[constants[9]] = strings[constants[4]];
        descriptors[constants[10]] = strings[constants[5]];
        descriptors[constants[2]] = strings[constants[11]];
        descriptors[constants[12]] = strings[constants[13]];
        descriptors[constants[14]] = strings[constants[14]];
        descriptors[constants[0]] = strings[constants[15]];
        descriptors[constants[3]] = strings[constants[9]];
        descriptors[constants[16]] = strings[constants[7]];
        descriptors[constants[15]] = strings[constants[16]];
        descriptors[constants[13]] = strings[constants[10]];
        descriptors[constants[5]] = strings[constants[12]];
        descriptors[constants[1]] = strings[constants[8]];
        descriptors[constants[11]] = strings[constants[6]];
    }

    /**
     * Four slots, from 0 for SelectionMenu to 3 for List; a field entry in bootstrap picks one by
     * a number parsed from its text.
     */
    private static void initClasses(){
        classes = new Class[constants[4]];
        classes[constants[2]] = List.class;
        classes[constants[3]] = Consumer.class;
        classes[constants[1]] = String.class;
        classes[constants[0]] = SelectionMenu.class;
    }

    /**
     * The key is the digest of the key text, and the input is Base64 text; any failure prints a
     * stack trace and yields null.
     */
    private static String decryptWithKey(String encryptedValue, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], secretKey);

            byte[] decodedValue = Base64.getDecoder().decode(encryptedValue.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedValue = cipher.doFinal(decodedValue);

            return new String(decryptedValue, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDesWithKey(String encryptedValue, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // The digest is cut to constants[14], which is 8 bytes, the key length DES takes.
            byte[] keyBytes = Arrays.copyOf(digest.digest(key.getBytes(StandardCharsets.UTF_8)), constants[14]);


            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], secretKey);

            byte[] decodedValue = Base64.getDecoder().decode(encryptedValue.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedValue = cipher.doFinal(decodedValue);

            return new String(decryptedValue, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, then XORs each character with the key, cycling through it; with a
     * three-character key the fifth character uses key index 4 % 3 = 1.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyArray = key.toCharArray();
        int keyIndex = constants[0];
        for (char c : encoded.toCharArray()) {
            decoded.append((char) (c ^ keyArray[keyIndex++ % keyArray.length]));
        }
        return String.valueOf(decoded);
    }

    static {
        // The order matters: strings need constants, and descriptors need both strings and
        // constants.
        initConstants();
        initStrings();
        initDescriptors();
        initClasses();
    }

    /**
     * Its parameters follow the bootstrap-method shape the JVM uses for invokedynamic call sites,
     * and the call site name is parsed as a descriptor index.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String invokedName, MethodType invokedType)
            throws NoSuchMethodException, IllegalAccessException {

        try {
            // Each descriptor splits into its class name, its member name, a type or class-index
            // part in slot 2, and a kind marker in slot 3.
            String[] words = descriptors[Integer.parseInt(invokedName)].split(strings[0]);
            Class<?> classIn = Class.forName(words[constants[0]]);
            String name = words[constants[1]];

            MethodHandle methodHandle = null;
            // The kind is the length of part 3; lengths 0 to 2 mean a method, 2 virtual and less
            // static.
            int type = words[constants[2]].length();
            if(type <= constants[3]){
                MethodType methodDesc = MethodType.fromMethodDescriptorString(words[constants[3]], SelectionMenuHelper.class.getClassLoader());
                if(type == constants[3])
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                else
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
            }else{
                // Lengths 3 and 4 give instance and static getters, 5 an instance setter, and
                // anything longer a static setter.
                Class<?> typeLookup = classes[Integer.parseInt(words[constants[3]])];
                if(type == constants[2])
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                else if(type == constants[4])
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                else if(type == constants[5])
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                else
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
            }

            // A constant call site keeps this handle for good once it is linked; any failure above
            // returns null instead.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
