/*
 * Pairs two armor stands into one server counter for a set of cloud service groups. add parses a
 * stand's config line into a slot number, a group name and a main flag, then looks for a pending
 * builder in the shared ArmorStandServerCounter.getBuilders() list with the same identifier. If
 * one exists, the stand fills its slot and build turns the pair into an ArmorStandServerCounter
 * and drops the builder from the list. Otherwise a new pending builder is registered, so the first
 * stand of a pair always waits for the second. Any failure while adding is logged with the stand's
 * location instead of being thrown.
 */
package net.galrevik.gameapi.armorstand.servercounter;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bukkit.entity.ArmorStand;

@Getter
@Setter
@EqualsAndHashCode
public class ServerCounterBuilder {

    /**
     * The two halves of one counter; build needs both set.
     */
    private ArmorStand firstArmorStand, secondArmorStand;
    /**
     * data starts as null and is set only by add, while identifier starts from a constant that
     * build rejects, so a builder never given an identifier cannot build.
     */
    private String data, identifier = stringConstants[intConstants[12]];
    private List<ICloudServiceGroup> groups;

    public static void add(ArmorStand armorStand, String line) {
        try {
        // replaceFirst and split both treat their first argument as a regular expression.
        String configLine = line.replaceFirst(stringConstants[intConstants[6]], stringConstants[intConstants[7]]);
        String[] args = configLine.split(stringConstants[intConstants[8]]);
            // A non-numeric first field or fewer than three fields throws here and ends in the
            // catch below.
            int number = Integer.parseInt(args[0]);
            String groupName = args[1];
            boolean main = args[2].equalsIgnoreCase(stringConstants[intConstants[9]]);
        // Concatenating the boolean gives the text true or false, so group G with main set yields
        // G, the separator constant, then true, and the same group without main gets a different
        // identifier.
        String identifier = groupName + stringConstants[intConstants[10]] + main;

        for (ServerCounterBuilder builder : ArmorStandServerCounter.getBuilders()) {
            if (identifier.equals(builder.getIdentifier())) {
                // Only 1 selects the first slot; any other number, such as 0 or 3, fills the
                // second.
                if (number == 1) builder.setFirstArmorStand(armorStand);
                else builder.setSecondArmorStand(armorStand);
                // If the same slot number arrives twice, the other slot is still null and build
                // throws, which the catch below logs; the stand stays set on the builder.
                builder.build();
                return;
            }
        }

            // Reached only when no pending builder matched the identifier.
            ServerCounterBuilder newBuilder = new ServerCounterBuilder();
            if (number == 1)
                newBuilder.setFirstArmorStand(armorStand);
            else newBuilder.setSecondArmorStand(armorStand);

            // Checked after the slot is filled, so a stand that is already a counter leaves no
            // builder registered.
            if (ArmorStandServerCounter.isCounter(armorStand))
                return;

            if (main) {
                List<ICloudServiceGroup> groups = new ArrayList<>();
                for (ICloudServiceGroup cachedObject : CloudAPI.getInstance().getCloudServiceGroupManager().getAllCachedObjects()) {
                    // The prefix match is case-sensitive, so group name Lobby takes Lobby-1 and
                    // LobbyVIP but not lobby-1.
                    if (!cachedObject.getName().startsWith(groupName))
                        continue;
                    groups.add(cachedObject);
                }

                // The raw line is stored, not the rewritten configLine.
                newBuilder.setData(line);
                newBuilder.setGroups(groups);
                newBuilder.setIdentifier(identifier);
                ArmorStandServerCounter.getBuilders().add(newBuilder);
            } else {
                // A non-main counter covers exactly the one group looked up by its full name.
                List<ICloudServiceGroup> groups = Collections.singletonList(CloudAPI.getInstance().getCloudServiceGroupManager().getServiceGroupByName(groupName));

                newBuilder.setData(line);
                newBuilder.setGroups(groups);
                newBuilder.setIdentifier(identifier);
                ArmorStandServerCounter.getBuilders().add(newBuilder);
            }
        } catch (Exception exception) {
            // The location makes the failing stand findable in the log.
            Logger.error(stringConstants[intConstants[11]] + armorStand.getLocation().toString());
            exception.printStackTrace();
        }
    }

    private void build() {
        // Checks run in this order, so the first missing piece decides which message is thrown.
        if(firstArmorStand == null) throw new NullPointerException(stringConstants[intConstants[0]]);
        if(secondArmorStand == null) throw new NullPointerException(stringConstants[intConstants[1]]);
        if(data == null) throw new NullPointerException(stringConstants[intConstants[2]]);
        if(identifier.equalsIgnoreCase(stringConstants[intConstants[3]])) throw new NullPointerException(stringConstants[intConstants[4]]+firstArmorStand.getCustomName()+stringConstants[intConstants[5]]+secondArmorStand.getCustomName());

            // The Lombok equals compares every field, so remove drops the first list entry with
            // equal values. Removing before the counter is created lets a later stand with the
            // same identifier start a new builder.
            ArmorStandServerCounter.getBuilders().remove(this);
            new ArmorStandServerCounter(firstArmorStand, secondArmorStand, groups);
    }

    @Override
    public String toString() {
        // Labels from stringConstants are joined with each getter's value in field order.
        return stringConstants[intConstants[15]] + getFirstArmorStand()
                + stringConstants[intConstants[16]] + getSecondArmorStand()
                + stringConstants[intConstants[17]] + getData()
                + stringConstants[intConstants[18]] + getIdentifier()
                + stringConstants[intConstants[19]] + getGroups()
                + stringConstants[intConstants[20]];
    }

    /**
     * Holds the indices into stringConstants used throughout the class.
     */
    private static int[] intConstants;
    // Decoded once when the class is loaded
    private static String[] stringConstants;


    static {
        // initConstantsi must run first, because initConstantss sizes and indexes its array from
        // intConstants and the decoders read intConstants too.
        initConstantsi();
        initConstantss();
    }

    /**
     * Each slot is computed from integer expressions when the class loads.
     */
    private static void initConstantsi() {
        intConstants = new int[22];
        intConstants[0] = (21 ^ 62) & ~(61 ^ 22);
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 151 ^ 147;
        intConstants[5] = 133 ^ 128;
        intConstants[6] = 23 ^ 17;
        intConstants[7] = 139 ^ 140;
        intConstants[8] = 43 ^ 35;
        intConstants[9] = 228 ^ 156 ^ (87 ^ 38);
        intConstants[10] = 108 ^ 104 ^ 102 ^ 104;
        intConstants[11] = 83 ^ 88;
        intConstants[12] = 120 ^ 116;
        intConstants[13] = 45 ^ 22;
        intConstants[14] = 185 ^ 146;
        intConstants[15] = 101 ^ 104;
        intConstants[16] = 123 + 88 - 204 + 141 ^ 131 + 5 - 106 + 124;
        intConstants[17] = 142 ^ 129;
        intConstants[18] = 23 ^ 7;
        intConstants[19] = 247 ^ 161 ^ (93 ^ 26);
        intConstants[20] = 24 ^ 10;
        intConstants[21] = 96 ^ 115;
    }

    private static void initConstantss() {
        // The array length comes from intConstants[21], and each entry is filled by one of the
        // three decoders below.
        stringConstants = new String[intConstants[21]];
        stringConstants[intConstants[0]] = decryptDesWithKey("", "");
        stringConstants[intConstants[1]] = decodeXor("", "");
        stringConstants[intConstants[2]] = decryptWithHashedKey("", "");
        stringConstants[intConstants[3]] = decodeXor("", "");
        stringConstants[intConstants[4]] = decryptWithHashedKey("", "");
        stringConstants[intConstants[5]] = decryptWithHashedKey("", "");
        stringConstants[intConstants[6]] = decryptWithHashedKey("", "");
        stringConstants[intConstants[7]] = decryptDesWithKey("", "");
        stringConstants[intConstants[8]] = decodeXor("", "");
        stringConstants[intConstants[9]] = decryptDesWithKey("", "");
        stringConstants[intConstants[10]] = decryptWithHashedKey("", "");
        stringConstants[intConstants[11]] = decryptDesWithKey("", "");
        stringConstants[intConstants[12]] = decodeXor("", "");
        stringConstants[intConstants[15]] = decodeXor("", "");
        stringConstants[intConstants[16]] = decryptWithHashedKey("", "");
        stringConstants[intConstants[17]] = decryptDesWithKey("", "");
        stringConstants[intConstants[18]] = decryptDesWithKey("", "");
        stringConstants[intConstants[19]] = decodeXor("", "");
        stringConstants[intConstants[20]] = decryptWithHashedKey("", "");
    }


    private static String decodeXor(String encoded, String key) {
        // The input is Base64-decoded into a UTF-8 string before the XOR pass.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        final StringBuilder s = new StringBuilder();
        int i = intConstants[0];
        final char[] charArray = key.toCharArray();
        for (final char c : encoded.toCharArray()) {
            // Each character is XORed with the key character at the running index modulo the key
            // length, so the key repeats across longer input; the index starts at intConstants[0].
            s.append((char)(c ^ charArray[i % charArray.length]));
            ++i;
        }
        return s.toString();
    }

    private static String decryptDesWithKey(String encryptedText, String key) {
        String decryptedText = null; 
        try {
            // The key text is hashed, and the digest becomes the cipher key.
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            // The digest is cut to intConstants[8] bytes before use as the DES key.
            keyBytes = Arrays.copyOf(keyBytes, intConstants[8]);
            
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");
            
            // Without a mode or padding in the name, the provider's default DES transformation
            // applies.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            
            byte[] decodedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            decryptedText = new String(decryptedBytes, StandardCharsets.UTF_8);
            
        } catch (final Exception e) {
            // On any failure the trace is printed and null is returned, so that array slot holds
            // null.
            e.printStackTrace();
        }
        return decryptedText;
    }

    private static String decryptWithHashedKey(String encryptedText, String key) {
        String decryptedText = null; 
        try {
            // Unlike decryptDesWithKey, the full digest is kept as the key with no truncation.
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "");
            
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            
            byte[] decodedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            decryptedText = new String(decryptedBytes, StandardCharsets.UTF_8);
            
        } catch (final Exception e) {
            // Errors print a trace and yield null, just as in decryptDesWithKey.
            e.printStackTrace();
        }
        return decryptedText;
    }

}
