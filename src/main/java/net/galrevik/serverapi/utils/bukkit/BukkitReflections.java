/*
 * Changes the integer id stored on a Bukkit Material constant or on a server-internal item object
 * through reflection, and asks the server to resend a player's open inventory. Class names, member
 * names and split patterns come from stringTable, which the static initializer fills once by three
 * decoding helpers, and every index into it is read from intTable, whose entry i holds i.
 * setForNMS and updateInventory each derive version and post1dot17 from the server's package name
 * on their first call, then load and cache the reflective classes, methods and fields they need.
 * setForNMS and setFor both end in setForClass, which writes the id. All state is static with no
 * synchronization, and the public methods return false for the failures they catch.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public final class BukkitReflections {
   /**
    * Holds 28 strings built by initStringTable; a slot stays null when decryptAes or decryptDes
    * fails on its input.
    */
   private static String[] stringTable;
   /**
    * Entry i holds i, so booleans are read as comparisons: intTable[0] != 0 is false and
    * intTable[1] != 0 is true.
    */
   private static int[] intTable;
   /**
    * Filled lazily by whichever of setForNMS or updateInventory runs first, and never reset
    * afterwards.
    */
   private static String version;
   /**
    * Starts false and is recomputed together with version; it chooses between fixed class names
    * and names built around version.
    */
   private static boolean post1dot17;
   /**
    * Cached by initiateNMSClasses; setForNMS treats a null itemGetNameMethod as not loaded yet.
    */
   private static Class<?> itemClass;
   private static Class<?> itemsClass;
   private static Method itemGetNameMethod;
   /**
    * Cached by initiateClassesForInventoryUpdate; updateInventory checks only craftPlayerClass to
    * decide whether to load all of these.
    */
   private static Class<?> craftPlayerClass;
   private static Class<?> entityPlayerClass;
   private static Method getHandleMethod;
   private static Class<?> containerInterface;
   private static Method updateInventoryMethod;
   private static Field activeInventoryField;
   
   /**
    * Hashes the key with MessageDigest, uses the whole digest as the secret key, decrypts the
    * Base64-decoded input and reads the bytes as UTF-8; any exception is printed and yields null.
    */
   private static String decryptAes(final String string, final String key) {
      try {
         final SecretKeySpec skeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         final Cipher cipher = Cipher.getInstance("");
         cipher.init(Cipher.DECRYPT_MODE, skeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (final Exception e) {
         e.printStackTrace();
         return null;
      }
   }
   
   static {
      // initIntTable must run first, because initStringTable sizes and indexes its array through
      // intTable.
      initIntTable();
      initStringTable();
      // These stay null so the public methods fill them lazily on first use; post1dot17 starts
      // false until version has been read.
      BukkitReflections.version = null;
      BukkitReflections.post1dot17 = (BukkitReflections.intTable[0] != 0);
      BukkitReflections.itemClass = null;
      BukkitReflections.itemsClass = null;
      BukkitReflections.itemGetNameMethod = null;
      BukkitReflections.craftPlayerClass = null;
      BukkitReflections.entityPlayerClass = null;
      BukkitReflections.getHandleMethod = null;
      BukkitReflections.containerInterface = null;
      BukkitReflections.updateInventoryMethod = null;
      BukkitReflections.activeInventoryField = null;
   }
   
   /**
    * Looks up the static field nmsName on itemsClass, reads the item object it holds, and writes
    * id into that object's id field through setForClass; post1dot17 picks the id field's name.
    */
   public static boolean setForNMS(final String nmsName, final int id) {
      if (isNull(BukkitReflections.version)) {
         // The server implementation's package name is split with stringTable[8] as a regex and
         // part 3 is kept, so the name must split into at least four parts.
         BukkitReflections.version = Bukkit.getServer().getClass().getPackage().getName().split(BukkitReflections.stringTable[BukkitReflections.intTable[8]])[BukkitReflections.intTable[3]];
         // post1dot17 becomes true only when version starts with stringTable[9] or
         // stringTable[10], and false otherwise.
         BukkitReflections.post1dot17 = (!BukkitReflections.version.startsWith(BukkitReflections.stringTable[BukkitReflections.intTable[9]]) && !BukkitReflections.version.startsWith(BukkitReflections.stringTable[BukkitReflections.intTable[10]])) ? (BukkitReflections.intTable[0] != 0) : (BukkitReflections.intTable[1] != 0);
      }
      // If loading fails, the call returns false and the next call retries, since
      // itemGetNameMethod is assigned last and so stays null.
      if (isNull(BukkitReflections.itemGetNameMethod) && !initiateNMSClasses()) {
         return BukkitReflections.intTable[0] != 0;
      }
      Field field = null;
      // The labeled block lets the post1dot17 fallback break out with a found field, while each
      // other failure path returns false.
      findField: {
         try {
            field = BukkitReflections.itemsClass.getDeclaredField(nmsName);
         }
         catch (NoSuchFieldException e) {
            // A missing direct name gets a second chance only on post1dot17 servers, where
            // find1dot17PotionField matches each item's own name instead of the field name.
            if (BukkitReflections.post1dot17) {
               field = find1dot17PotionField(nmsName);
            }
            else {
               field = null;
            }
            if (BukkitReflections.post1dot17) {
               if (isNull(field)) {
                  e.printStackTrace();
                  return BukkitReflections.intTable[0] != 0;
               }
               break findField;
            }
            else {
               e.printStackTrace();
            }
            return BukkitReflections.intTable[0] != 0;
         }
         catch (SecurityException e2) {
            e2.printStackTrace();
            return BukkitReflections.intTable[0] != 0;
         }
      }
      Object nmsItem = null;
      try {
         // The field is read with a null receiver, as a static field; fields from
         // find1dot17PotionField are already filtered to static ones.
         nmsItem = field.get(null);
      }
      catch (IllegalArgumentException | IllegalAccessException e3) {
         e3.printStackTrace();
         return BukkitReflections.intTable[0] != 0;
      }
      final Class<?> targetClass = BukkitReflections.itemClass;
      // stringTable[11] on post1dot17 servers, stringTable[12] otherwise; the write goes to
      // itemClass's declared field of that name.
      final String idFieldName = BukkitReflections.post1dot17 ? BukkitReflections.stringTable[BukkitReflections.intTable[11]] : BukkitReflections.stringTable[BukkitReflections.intTable[12]];
      return setForClass(targetClass, nmsItem, idFieldName, id);
   }
   
   private static boolean isLessThan(final int value, final int other) {
      return value < other;
   }
   
   /**
    * Fills 29 slots with their own index, so intTable[k] equals k for k from 0 to 28; slot 28
    * gives stringTable its length of 28.
    */
   private static void initIntTable() {
      BukkitReflections.intTable = new int[29];
      BukkitReflections.intTable[0] = 0;
      BukkitReflections.intTable[1] = 1;
      BukkitReflections.intTable[2] = 2;
      BukkitReflections.intTable[3] = 3;
      BukkitReflections.intTable[4] = 4;
      BukkitReflections.intTable[5] = 5;
      BukkitReflections.intTable[6] = 6;
      BukkitReflections.intTable[7] = 7;
      BukkitReflections.intTable[8] = 8;
      BukkitReflections.intTable[9] = 9;
      BukkitReflections.intTable[10] = 10;
      BukkitReflections.intTable[11] = 11;
      BukkitReflections.intTable[12] = 12;
      BukkitReflections.intTable[13] = 13;
      BukkitReflections.intTable[14] = 14;
      BukkitReflections.intTable[15] = 15;
      BukkitReflections.intTable[16] = 16;
      BukkitReflections.intTable[17] = 17;
      BukkitReflections.intTable[18] = 18;
      BukkitReflections.intTable[19] = 19;
      BukkitReflections.intTable[20] = 20;
      BukkitReflections.intTable[21] = 21;
      BukkitReflections.intTable[22] = 22;
      BukkitReflections.intTable[23] = 23;
      BukkitReflections.intTable[24] = 24;
      BukkitReflections.intTable[25] = 25;
      BukkitReflections.intTable[26] = 26;
      BukkitReflections.intTable[27] = 27;
      BukkitReflections.intTable[28] = 28;
   }
   
   /**
    * Same steps as decryptAes, but the digest is cut to its first 8 bytes (intTable[8]) to form
    * the DES key.
    */
   private static String decryptDes(final String string, final String key) {
      try {
         final SecretKeySpec skeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), BukkitReflections.intTable[8]), "DES");
         final Cipher cipher = Cipher.getInstance("DES");
         cipher.init(Cipher.DECRYPT_MODE, skeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (final Exception e) {
         e.printStackTrace();
         return null;
      }
   }
   
   private static boolean isNull(final Object object) {
      return object == null;
   }
   
   /**
    * Slots 0 to 27 are each filled by decodeXor, decryptAes or decryptDes during class
    * initialization; decodeXor catches nothing, so an exception from it fails the loading of this
    * class.
    */
   private static void initStringTable() {
      BukkitReflections.stringTable = new String[BukkitReflections.intTable[28]];
      BukkitReflections.stringTable[BukkitReflections.intTable[0]] = decodeXor("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[1]] = decryptAes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[2]] = decodeXor("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[3]] = decryptAes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[4]] = decryptAes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[5]] = decryptDes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[6]] = decryptDes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[7]] = decryptAes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[8]] = decryptDes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[9]] = decryptDes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[10]] = decryptDes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[11]] = decryptAes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[12]] = decodeXor("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[13]] = decodeXor("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[14]] = decryptAes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[15]] = decryptAes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[16]] = decryptAes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[17]] = decryptAes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[18]] = decryptDes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[19]] = decodeXor("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[20]] = decryptAes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[21]] = decryptAes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[22]] = decodeXor("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[23]] = decodeXor("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[24]] = decryptDes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[25]] = decodeXor("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[26]] = decryptDes("", "");
      BukkitReflections.stringTable[BukkitReflections.intTable[27]] = decryptAes("", "");
   }
   
   /**
    * Loads itemClass and itemsClass either from fixed names when post1dot17, or as prefix, version
    * and suffix joined, then finds the no-argument itemGetNameMethod on itemClass; returns true
    * only when all three succeed, and fields assigned before a failure keep their values.
    */
   private static boolean initiateNMSClasses() {
      try {
         BukkitReflections.itemClass = Class.forName(BukkitReflections.post1dot17 ? BukkitReflections.stringTable[BukkitReflections.intTable[1]] : String.valueOf(new StringBuilder().append(BukkitReflections.stringTable[BukkitReflections.intTable[2]]).append(BukkitReflections.version).append(BukkitReflections.stringTable[BukkitReflections.intTable[3]])));
         BukkitReflections.itemsClass = Class.forName(BukkitReflections.post1dot17 ? BukkitReflections.stringTable[BukkitReflections.intTable[4]] : String.valueOf(new StringBuilder().append(BukkitReflections.stringTable[BukkitReflections.intTable[5]]).append(BukkitReflections.version).append(BukkitReflections.stringTable[BukkitReflections.intTable[6]])));
         BukkitReflections.itemGetNameMethod = BukkitReflections.itemClass.getMethod(BukkitReflections.stringTable[BukkitReflections.intTable[7]], (Class<?>[])new Class[BukkitReflections.intTable[0]]);
      }
      catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
         e.printStackTrace();
         return BukkitReflections.intTable[0] != 0;
      }
      return BukkitReflections.intTable[1] != 0;
   }
   
   /**
    * On post1dot17 servers this returns true without doing anything; otherwise it gets the
    * player's server-side handle through getHandleMethod, reads activeInventoryField from that
    * handle and passes the value to updateInventoryMethod on the same handle.
    */
   public static boolean updateInventory(final Player player) {
      if (isNull(BukkitReflections.version)) {
         // Uses stringTable[25], [26] and [27] rather than the slots setForNMS uses, and whichever
         // method runs first fixes version and post1dot17 for both.
         BukkitReflections.version = Bukkit.getServer().getClass().getPackage().getName().split(BukkitReflections.stringTable[BukkitReflections.intTable[25]])[BukkitReflections.intTable[3]];
         BukkitReflections.post1dot17 = (!BukkitReflections.version.startsWith(BukkitReflections.stringTable[BukkitReflections.intTable[26]]) && !BukkitReflections.version.startsWith(BukkitReflections.stringTable[BukkitReflections.intTable[27]])) ? (BukkitReflections.intTable[0] != 0) : (BukkitReflections.intTable[1] != 0);
      }
      if (BukkitReflections.post1dot17) {
         return BukkitReflections.intTable[1] != 0;
      }
      if (isNull(BukkitReflections.craftPlayerClass)) {
         // The returned boolean is not checked here; on later calls a non-null craftPlayerClass
         // skips loading.
         initiateClassesForInventoryUpdate();
      }
      // cast throws ClassCastException when player is not a craftPlayerClass instance, and that
      // exception is thrown outside the try.
      final Object craftPlayer = BukkitReflections.craftPlayerClass.cast(player);
      try {
         final Object entityPlayer = BukkitReflections.getHandleMethod.invoke(craftPlayer, new Object[BukkitReflections.intTable[0]]);
         final Object activeInventory = BukkitReflections.activeInventoryField.get(entityPlayer);
         BukkitReflections.updateInventoryMethod.invoke(entityPlayer, new Object[] { activeInventory });
      }
      catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | SecurityException e) {
         e.printStackTrace();
         return BukkitReflections.intTable[0] != 0;
      }
      return BukkitReflections.intTable[1] != 0;
   }
   
   /**
    * The craftPlayerClass name always includes version, while the entity and container class names
    * are fixed strings when post1dot17; returns true only when all six lookups succeed.
    */
   private static boolean initiateClassesForInventoryUpdate() {
      try {
         BukkitReflections.craftPlayerClass = Class.forName(String.valueOf(new StringBuilder().append(BukkitReflections.stringTable[BukkitReflections.intTable[14]]).append(BukkitReflections.version).append(BukkitReflections.stringTable[BukkitReflections.intTable[15]])));
         BukkitReflections.entityPlayerClass = Class.forName(BukkitReflections.post1dot17 ? BukkitReflections.stringTable[BukkitReflections.intTable[16]] : String.valueOf(new StringBuilder().append(BukkitReflections.stringTable[BukkitReflections.intTable[17]]).append(BukkitReflections.version).append(BukkitReflections.stringTable[BukkitReflections.intTable[18]])));
         BukkitReflections.getHandleMethod = BukkitReflections.craftPlayerClass.getMethod(BukkitReflections.stringTable[BukkitReflections.intTable[19]], (Class<?>[])new Class[BukkitReflections.intTable[0]]);
         BukkitReflections.containerInterface = Class.forName(BukkitReflections.post1dot17 ? BukkitReflections.stringTable[BukkitReflections.intTable[20]] : String.valueOf(new StringBuilder().append(BukkitReflections.stringTable[BukkitReflections.intTable[21]]).append(BukkitReflections.version).append(BukkitReflections.stringTable[BukkitReflections.intTable[22]])));
         // The method is looked up with a single parameter of containerInterface type, so
         // containerInterface must be loaded before this line.
         BukkitReflections.updateInventoryMethod = BukkitReflections.entityPlayerClass.getMethod(BukkitReflections.stringTable[BukkitReflections.intTable[23]], new Class[] { BukkitReflections.containerInterface });
         // getField finds public fields only, inherited ones included, unlike the getDeclaredField
         // lookups elsewhere in this class.
         BukkitReflections.activeInventoryField = BukkitReflections.entityPlayerClass.getField(BukkitReflections.stringTable[BukkitReflections.intTable[24]]);
      }
      catch (ClassNotFoundException | NoSuchFieldException | SecurityException | NoSuchMethodException e) {
         e.printStackTrace();
         return BukkitReflections.intTable[0] != 0;
      }
      return BukkitReflections.intTable[1] != 0;
   }
   
   /**
    * Resolves fieldName as a Material constant name; an unknown name returns false without
    * printing a stack trace, and a match has newId written into its field named stringTable[0].
    */
   public static boolean setFor(final String fieldName, final int newId) {
      Material mat;
      try {
         mat = Material.valueOf(fieldName);
      }
      catch (IllegalArgumentException e) {
         return BukkitReflections.intTable[0] != 0;
      }
      return setForClass(Material.class, mat, BukkitReflections.stringTable[BukkitReflections.intTable[0]], newId);
   }
   
   /**
    * Opens the declared field on clazz, stores newId boxed as an Integer into instance, and closes
    * access again. getDeclaredField does not search superclasses, so the field must be declared on
    * clazz itself. When set throws, the method returns false and the setAccessible(false) reset is
    * skipped.
    */
   public static boolean setForClass(final Class<?> clazz, final Object instance, final String fieldName, final int newId) {
      Field field;
      try {
         field = clazz.getDeclaredField(fieldName);
      }
      catch (NoSuchFieldException | SecurityException e) {
         e.printStackTrace();
         return BukkitReflections.intTable[0] != 0;
      }
      field.setAccessible(BukkitReflections.intTable[1] != 0);
      try {
         field.set(instance, newId);
      }
      catch (IllegalArgumentException | IllegalAccessException e2) {
         e2.printStackTrace();
         return BukkitReflections.intTable[0] != 0;
      }
      field.setAccessible(BukkitReflections.intTable[0] != 0);
      return BukkitReflections.intTable[1] != 0;
   }
   
   /**
    * Scans the public fields of itemsClass, inherited ones included, keeping static fields whose
    * value is a non-null itemClass instance, and returns the first whose name from
    * itemGetNameMethod matches customPotionEffect ignoring case; returns null when none matches.
    */
   private static Field find1dot17PotionField(final String customPotionEffect) {
      final Field[] fields = BukkitReflections.itemsClass.getFields();
      final int length = fields.length;
      int index = BukkitReflections.intTable[0];
      while (isLessThan(index, length)) {
         final Field field = fields[index];
         ++index;
         if (!Modifier.isStatic(field.getModifiers())) {
            continue;
         }
         Object nmsItem;
         try {
            nmsItem = field.get(null);
         }
         catch (IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
            continue;
         }
         if (isNull(nmsItem)) {
            continue;
         }
         if (!BukkitReflections.itemClass.isInstance(nmsItem)) {
            continue;
         }
         String fieldName;
         try {
            // A non-String result throws ClassCastException, which is caught so that field is
            // skipped like the other failures.
            fieldName = (String)BukkitReflections.itemGetNameMethod.invoke(nmsItem, new Object[BukkitReflections.intTable[0]]);
         }
         catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | ClassCastException e2) {
            e2.printStackTrace();
            continue;
         }
         // the item name is compared by its last segment only
         final String[] parts = fieldName.split(BukkitReflections.stringTable[BukkitReflections.intTable[13]]);
         // With stringTable[13] as the regex, a name split into three parts keeps parts[2]; a name
         // with no match keeps the whole name as parts[0].
         fieldName = parts[parts.length - BukkitReflections.intTable[1]];
         if (fieldName.equalsIgnoreCase(customPotionEffect)) {
            return field;
         }
      }
      return null;
   }
   
   /**
    * Base64-decodes the input, reads it as UTF-8 and XORs each char with the key char at the same
    * position modulo the key length, so the key repeats: with a 3-char key, data index 3 uses key
    * index 0 and index 4 uses key index 1.
    */
   private static String decodeXor(final String string, final String key) {
      final String data = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      final StringBuilder builder = new StringBuilder();
      final char[] keyChar = key.toCharArray();
      int keyIndex = BukkitReflections.intTable[0];
      final char[] dataChars = data.toCharArray();
      final int length = dataChars.length;
      int index = BukkitReflections.intTable[0];
      while (isLessThan(index, length)) {
         final char inputChar = dataChars[index];
         builder.append((char)(inputChar ^ keyChar[keyIndex++ % keyChar.length]));
         ++index;
      }
      return String.valueOf(builder);
   }
}
