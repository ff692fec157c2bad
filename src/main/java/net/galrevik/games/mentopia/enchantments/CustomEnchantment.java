/*
 * Builds the three custom enchantments once, when the class loads, and registerAll hands them to
 * Bukkit. The static block fills intConstants, then fieldNames, then the ID counter, and only then
 * constructs the enchantments, so getFreeId and registerEnchantment find their data ready.
 */
package net.galrevik.games.mentopia.enchantments;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.mentopia.enchantments.impl.movespeed.MoveSpeedEnchantment;
import net.galrevik.games.mentopia.enchantments.impl.spawnerbreaker.SpawnerBreakerEnchantment;
import net.galrevik.games.mentopia.enchantments.impl.telepathy.TelepathyEnchantment;

import org.bukkit.enchantments.Enchantment;

public class CustomEnchantment {

    public static final Enchantment TELEPATHY;
    public static final Enchantment MOVE_SPEED;
    public static final Enchantment SPAWNER_BREAKER;

    static {
        initFieldNames();

        // 0b11001111 ^ 0b10101011 is 207 ^ 171 = 100, so the counter starts at 100 before any
        // enchantment is built.
        ID = CustomEnchantment.intConstants[2];

        TELEPATHY = new TelepathyEnchantment();
        MOVE_SPEED = new MoveSpeedEnchantment();
        SPAWNER_BREAKER = new SpawnerBreakerEnchantment();
    }

    public static void registerAll() {
        CustomEnchantment.registerEnchantment(TELEPATHY);
        CustomEnchantment.registerEnchantment(MOVE_SPEED);
        CustomEnchantment.registerEnchantment(SPAWNER_BREAKER);
    }

    /**
     * Reflection writes true into the static Enchantment field named by fieldNames[0] (a null
     * target means a static field) before registering; exceptions are printed, not thrown, so
     * registerAll still tries the other enchantments.
     */
    private static void registerEnchantment(Enchantment enchantment) {
        try {
            Field field = Enchantment.class.getDeclaredField(fieldNames[intConstants[1]]);
            field.setAccessible(intConstants[0] != 0);
            field.set(null, intConstants[0] != 0);
            Enchantment.registerEnchantment(enchantment);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * With no initializer here, the value set by the earlier static block is kept.
     */
    private static int ID;

    private static int[] intConstants;

    private static void initIntConstants() {
        intConstants = new int[4];
        intConstants[0] = 0b1;
        intConstants[1] = 0b0;
        intConstants[2] = 0b11001111 ^ 0b10101011;
        intConstants[3] = 0b10;
    }

    private static String[] fieldNames;

    private static void initFieldNames() {
        initIntConstants();
        fieldNames = new String[intConstants[0]];
        fieldNames[intConstants[1]] = decryptBlowfish("", "");
    }

    public static int getFreeId() {
        // Adds intConstants[0], which is 1: from 100 the first call returns 101, the next 102.
        ID = ID + intConstants[0];
        return ID;
    }

    private static String decryptBlowfish(String encryptedText, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            // Mode intConstants[3] is 2, Cipher.DECRYPT_MODE; on any failure the method prints the
            // error and returns null.
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

}
