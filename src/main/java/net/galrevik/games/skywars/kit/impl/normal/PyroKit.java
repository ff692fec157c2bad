/*
 * Defines a SkyWars kit whose display name and default material are resolved at class load, and
 * which equips a player with three one-item stacks, the first of them enchanted. Every external
 * call goes through a private helper that links a constant call site on first use. Each helper
 * owns one slot in the shared Linkage.cells array and caches either the linked target or the
 * linkage error there. The static block must build the number table first, then the decoded string
 * table, then the link tables, because each stage indexes into the one before it. bootstrap turns
 * a numeric call-site name into a linkNames entry and resolves it to a method or field handle.
 */
package net.galrevik.games.skywars.kit.impl.normal;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XEnchantment;
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PyroKit extends Kit {
  /**
   * Decoded text table with 11 slots (constants[11] works out to 11). Slot 0 is the kit name
   * passed to the superclass, slot 1 is the separator bootstrap splits on, and the other slots
   * feed linkNames.
   */
  private static String[] strings;
  /**
   * One link descriptor per call site, 9 slots (constants[6] works out to 9), indexed by the
   * number bootstrap parses from its name argument; each entry holds owner class, member name, a
   * kind marker and a descriptor or class index.
   */
  private static String[] linkNames;
  /**
   * Small integers used as array indexes, lengths and mode flags throughout, so it must be filled
   * before anything else reads it.
   */
  private static int[] constants;
  /**
   * Field types for getter and setter links, chosen by the numeric fourth component of a link
   * descriptor.
   */
  private static Class[] classes;


  static {
    // Order matters: initStrings reads constants, and initLinkTables copies from strings, so
    // reordering these calls would fail on null arrays.
    initConstants();
    initStrings();
    initLinkTables();
  }


  /**
   * Resolves a call site from its name, which must parse as an index into linkNames. The kind
   * marker's length picks the lookup: length 2 gives findVirtual and length below 2 gives
   * findStatic, both with a method descriptor. Length 3 gives findGetter, 4 findStaticGetter, 5
   * findSetter, and any longer length gives findStaticSetter, each typed by a classes entry. Any
   * failure is printed and null is returned, which Linkage.site then rejects as not a CallSite.
   */
  @SuppressWarnings("unused")
  private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type)
    throws NoSuchMethodException, IllegalAccessException {
    try {
      MethodHandle methodHandle = null;
      // Components are read at positions 0 to 3, so each entry must split into at least four parts
      // on strings[1].
      String[] components = linkNames[Integer.parseInt(name)].split(strings[constants[1]]);
      Class<?> owner = Class.forName(components[constants[0]]);
      String invocationName = components[constants[1]];
      // Only the length of the third component is used, not its characters; for example, a
      // three-character marker selects findGetter.
      int invocationType = components[constants[2]].length();
      // constants[3] is 2, so markers of length 0 to 2 take the method branch, where component 3
      // is a descriptor string resolved with this class's loader.
      if (invocationType <= constants[3]) {
        MethodType methodType = MethodType.fromMethodDescriptorString(components[constants[3]],
          PyroKit.class.getClassLoader());
        if (invocationType == constants[3]) {
          methodHandle = caller.findVirtual(owner, invocationName, methodType);
        } else {
          methodHandle = caller.findStatic(owner, invocationName, methodType);
        }
      } else {
        // In the field branch, component 3 must be a decimal index into classes, which has only
        // two slots: 0 for XMaterial and 1 for XEnchantment.
        Class<?> targetType = classes[Integer.parseInt(components[constants[3]])];
        if (invocationType == constants[2]) {
          methodHandle = caller.findGetter(owner, invocationName, targetType);
        } else if (invocationType == constants[4]) {
          methodHandle = caller.findStaticGetter(owner, invocationName, targetType);
        } else if (invocationType == constants[5]) {
          methodHandle = caller.findSetter(owner, invocationName, targetType);
        } else {
          methodHandle = caller.findStaticSetter(owner, invocationName, targetType);
        }
      }
      // A ConstantCallSite is used, so the target resolved here never changes. Later invocations
      // reuse the handle without another lookup.
      return new ConstantCallSite(methodHandle);
    } catch (Exception e) {
      // Lookup and parse failures do not propagate from this method; they are only printed.
      e.printStackTrace();
    }
    return null;
  }


  /**
   * Each slot comes from a mixed arithmetic and XOR expression. Since + and - bind tighter than ^,
   * each side is summed before the XOR; for example, slot 4 is 0xa8 ^ 0xac, which is 4.
   */
  private static void initConstants() {
    constants = new int[12];
    constants[0] = (48 + 3 - -17 + 71 ^ 122 + 28 - 94 + 90)
      & (0x31 ^ 0x45 ^ (0xee ^ 0x83) ^ -" ".length());
    // Slots 1, 2 and 3 are string lengths: 1, 3 and 2 in that order.
    constants[1] = " ".length();
    constants[2] = "   ".length();
    constants[3] = "  ".length();
    constants[4] = 0xa8 ^ 0xac;
    constants[5] = 0xc0 ^ 0x84 ^ (0x7d ^ 0x3c);
    constants[6] = 144 + 75 - 50 + 0 ^ 91 + 130 - 149 + 88;
    constants[7] = 86 + 125 - 193 + 109 ^ (0x2e ^ 0x59);
    constants[8] = 160 + 32 - 38 + 31 ^ 177 + 168 - 321 + 167;
    constants[9] = 0x52 ^ 0x6d ^ (0x86 ^ 0xbe);
    constants[10] = 0xd ^ 0x2d ^ (3 ^ 0x29);
    constants[11] = 0xf2 ^ 0x82 ^ (0xff ^ 0x84);
  }

  /**
   * Base64-decodes the input and decrypts it with a key made from a digest of the UTF-8 key
   * string. On any exception it prints the trace and returns null, so the matching strings slot is
   * left null.
   */
  @SuppressWarnings("all")
  private static String decryptKeyed(String encoded, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(
        MessageDigest.getInstance("")
          .digest(
            key.getBytes(
              StandardCharsets.UTF_8
            )
          ),
        ""
      );
      Cipher cipher = Cipher.getInstance("");
      // Mode 2 is Cipher.DECRYPT_MODE.
      cipher.init(constants[3], keySpec);
      return new String(
        cipher.doFinal(
          Base64.getDecoder().decode(
            encoded.getBytes(
              StandardCharsets.UTF_8
            )
          )
        ),
        StandardCharsets.UTF_8
      );
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Copies decoded strings into linkNames slots in a fixed scatter order. For example,
   * linkNames[8] takes strings[2], and linkNames[0] takes strings[8]. So linkNames indexes do not
   * match strings indexes.
   */
  private static void initLinkTables() {
    // Nine entries, matching the nine distinct link descriptors bootstrap can be asked for by
    // number.
    linkNames = new String[constants[6]];
    linkNames[constants[7]] = strings[constants[3]];
    linkNames[constants[3]] = strings[constants[2]];
    linkNames[constants[2]] = strings[constants[4]];
    linkNames[constants[5]] = strings[constants[5]];
    linkNames[constants[1]] = strings[constants[8]];
    linkNames[constants[9]] = strings[constants[9]];
    linkNames[constants[0]] = strings[constants[7]];
    linkNames[constants[4]] = strings[constants[6]];
    linkNames[constants[8]] = strings[constants[10]];
    // Two entries (constants[3] is 2), so a field-link class index must be 0 or 1.
    classes = new Class[constants[3]];
    classes[constants[0]] = XMaterial.class;
    classes[constants[1]] = XEnchantment.class;
  }

  /**
   * Fills the string table with three decoders: decryptKeyed, decodeXor and decryptDes. Each entry
   * is decoded once at class load, and a decoder failure leaves that slot null, or throws for
   * decodeXor.
   */
  private static void initStrings() {
    // Eleven slots, indexes 0 to 10; every slot is assigned below, though not in index order.
    strings = new String[constants[11]];
    strings[constants[0]] = decryptKeyed("", "");
    strings[constants[1]] = decodeXor("", "");
    strings[constants[3]] = decryptKeyed(
      "",
      ""
    );
    strings[constants[2]] = decryptKeyed(
      "",
      ""
    );
    strings[constants[4]] = decodeXor(
      "",
      ""
    );
    strings[constants[5]] = decryptKeyed(
      "",
      ""
    );
    strings[constants[8]] = decodeXor(
      "",
      ""
    );
    strings[constants[9]] = decryptDes(
      "",
      ""
    );
    strings[constants[7]] = decryptKeyed(
      "",
      ""
    );
    strings[constants[6]] = decryptDes(
      "",
      ""
    );
    strings[constants[10]] = decryptKeyed(
      "",
      ""
    );
  }

  /**
   * Works like decryptKeyed but with DES. The digest is cut or zero-padded to constants[7] bytes
   * (8), which is the DES key length. Like decryptKeyed, it returns null after printing any
   * failure.
   */
  private static String decryptDes(String encoded, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(
        Arrays.copyOf(
          MessageDigest.getInstance(
            ""
          ).digest(
            key.getBytes(
              StandardCharsets.UTF_8
            )
          ),
          constants[7]
        ),
        "DES"
      );
      Cipher cipher = Cipher.getInstance("DES");
      // Mode 2 again selects decryption.
      cipher.init(constants[3], keySpec);
      return new String(
        cipher.doFinal(
          Base64.getDecoder().decode(
            encoded.getBytes(
              StandardCharsets.UTF_8
            )
          )
        ),
        StandardCharsets.UTF_8
      );
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * The name is strings[0], so the static block must have run and decoded that slot. The material
   * comes from a linked call, and the kit starts with an empty list.
   */
  public PyroKit() {
    super(strings[constants[0]], defaultMaterial(), new ArrayList<>());
  }

  /**
   * Base64-decodes to text, then XORs each character with the key character at the same position
   * modulo key length. For example, with a 3-character key, character 4 uses key character 1. The
   * key wraps around, so the output has exactly as many characters as the decoded input. Unlike
   * the cipher decoders, this one catches nothing, so bad Base64 throws out of the static
   * initializer.
   */
  private static String decodeXor(String encoded, String key) {
    encoded = new String(
      Base64.getDecoder().decode(
        encoded.getBytes(
          StandardCharsets.UTF_8
        )
      ),
      StandardCharsets.UTF_8
    );
    StringBuilder builder = new StringBuilder();
    char[] keyChars = key.toCharArray();
    // The key position and the text position both start at constants[0] (0) and advance together,
    // so they stay equal.
    int keyIndex = constants[0];
    char[] chars = encoded.toCharArray();
    int length = chars.length;
    int index = constants[0];
    while (index < length) {
      char current = chars[index];
      // XORing with the same key character twice restores the original character, so this step
      // undoes an encoding done the same way.
      builder.append(
        (
          char
        ) (
          current ^ keyChars[keyIndex % keyChars.length]
        )
      );
      ++keyIndex;
      ++index;
    }
    return String.valueOf(builder);
  }

  /**
   * Runs three equal steps. Each step resolves a Bukkit player and inventory from the
   * SkyWarsPlayer, builds a one-element item array and adds it. Each step uses its own linked call
   * sites (cells 2 to 8, 9 to 13 and 14 to 18), so the three can resolve to different targets.
   */
  @Override
  public void giveInventory(final SkyWarsPlayer player) {
    PlayerInventory inventory = inventoryOf(toPlayer(player));
    // constants[1] is 1, so each array carries a single item at index 0.
    ItemStack[] items = new ItemStack[constants[1]];
    // The builder is enchanted before it is built, at level constants[1] (1).
    items[constants[0]] = build(
      enchant(
        new ItemBuilder(giveMaterial()),
        enchantment(),
        constants[1]
      )
    );
    addItems(inventory, items);
    // This step uses separate cells 9, 10, 11, 12 and 13 rather than reusing cells 2 to 8. It
    // therefore links its own call sites even where the method types match.
    PlayerInventory inventory2 = secondInventoryOf(secondPlayerOf(player));
    ItemStack[] items2 = new ItemStack[constants[1]];
    items2[constants[0]] = buildSecond(new ItemBuilder(secondItemMaterial()));
    addItemsSecond(inventory2, items2);
    PlayerInventory inventory3 = thirdInventoryOf(thirdPlayerOf(player));
    ItemStack[] items3 = new ItemStack[constants[1]];
    items3[constants[0]] = buildThird(new ItemBuilder(thirdItemMaterial()));
    addItemsThird(inventory3, items3);
  }

  /**
   * Every linked helper below follows this pattern. It reads its cell, links on a miss and stores
   * the result or the LinkageError, then invokes the target with invokeExact. invokeExact needs
   * the call's static types to match the linked type exactly, which is why the cast and argument
   * types mirror materialType.
   */
  private static XMaterial defaultMaterial() {
    // Two threads may both see null and both link; keep keeps only the first stored result, so
    // both then use the same call site.
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
      try {
        // The bootstrap is invoked with this class's lookup, a name and the expected type. site
        // checks that the returned target's type equals that type before caching.
        linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", materialType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(0, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      // get rethrows a cached LinkageError, so a failed link fails the same way on every later
      // call instead of retrying.
      return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      // pass rethrows the original throwable unwrapped. The throw keyword is there only so the
      // compiler sees the branch end.
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  /**
   * Caches a handle to the bootstrap method in cell 1. A reflective lookup failure is turned into
   * the matching LinkageError and cached, so each linked helper sees the same failure.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
      try {
        // The lookup type must match bootstrap's (Lookup, String, MethodType) -> CallSite
        // signature given by bootstrapType.
        linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(
          PyroKit.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException exception) {
        // failure converts the checked lookup exception so it can be stored in a Linkage, whose
        // error field only holds LinkageErrors.
        linkage = Linkage.keep(1, null, Linkage.failure(exception));
      } catch (LinkageError error) {
        linkage = Linkage.keep(1, null, error);
      }
    }
    //noinspection ConstantConditions
    return (MethodHandle) linkage.get();
  }

  /**
   * The signature that bootstrapHandle looks up. It must stay in step with the parameters of
   * bootstrap.
   */
  private static MethodType bootstrapType() {
    Class<?>[] classes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, classes);
  }

  /**
   * A no-argument type returning XMaterial. Both site's type check and the invokeExact calls in
   * the material helpers depend on it.
   */
  private static MethodType materialType() {
    Class<?>[] classes = new Class<?>[]{};
    return MethodType.methodType(XMaterial.class, classes);
  }

  private static PlayerInventory inventoryOf(Player inventoryOfParam) {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", inventoryType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(2, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(inventoryOfParam);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  /**
   * Shared by all three inventory helpers, so their call sites must each resolve to a Player ->
   * PlayerInventory target.
   */
  private static MethodType inventoryType() {
    Class<?>[] classes = new Class<?>[]{Player.class};
    return MethodType.methodType(PlayerInventory.class, classes);
  }

  private static Player toPlayer(SkyWarsPlayer toPlayerParam) {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", playerType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(3, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(toPlayerParam);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static MethodType playerType() {
    Class<?>[] classes = new Class<?>[]{SkyWarsPlayer.class};
    return MethodType.methodType(Player.class, classes);
  }

  private static ItemStack build(ItemBuilder buildParam) {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", itemStackType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(4, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(buildParam);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static MethodType itemStackType() {
    Class<?>[] classes = new Class<?>[]{ItemBuilder.class};
    return MethodType.methodType(ItemStack.class, classes);
  }

  /**
   * The level is a primitive int in both the signature and enchantBuilderType; boxing it would
   * break invokeExact's exact type match.
   */
  private static ItemBuilder enchant(ItemBuilder enchantParam, XEnchantment enchantParam2, int enchantParam3) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", enchantBuilderType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(5, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(enchantParam, enchantParam2, enchantParam3);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static MethodType enchantBuilderType() {
    Class<?>[] classes = new Class<?>[]{ItemBuilder.class, XEnchantment.class, int.class};
    return MethodType.methodType(ItemBuilder.class, classes);
  }

  private static XMaterial giveMaterial() {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", materialType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(6, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static XEnchantment enchantment() {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", enchantmentType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(7, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (XEnchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static MethodType enchantmentType() {
    Class<?>[] classes = new Class<?>[]{};
    return MethodType.methodType(XEnchantment.class, classes);
  }

  /**
   * The linked target must return exactly HashMap, because the cast and addItemsType both name
   * HashMap.
   */
  private static HashMap addItems(PlayerInventory addItemsParam, ItemStack[] addItemsParam2) {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", addItemsType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(8, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(addItemsParam, addItemsParam2);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static MethodType addItemsType() {
    Class<?>[] classes = new Class<?>[]{PlayerInventory.class, ItemStack[].class};
    return MethodType.methodType(HashMap.class, classes);
  }

  private static PlayerInventory secondInventoryOf(Player inventoryOfParam) {
    Linkage linkage = Linkage.cells.get(9);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", inventoryType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(9, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(inventoryOfParam);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static Player secondPlayerOf(SkyWarsPlayer toPlayerParam) {
    Linkage linkage = Linkage.cells.get(10);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", playerType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(10, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(toPlayerParam);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static ItemStack buildSecond(ItemBuilder buildParam) {
    Linkage linkage = Linkage.cells.get(11);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", itemStackType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(11, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(buildParam);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static XMaterial secondItemMaterial() {
    Linkage linkage = Linkage.cells.get(12);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", materialType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(12, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static HashMap addItemsSecond(PlayerInventory addItemsParam, ItemStack[] addItemsParam2) {
    Linkage linkage = Linkage.cells.get(13);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", addItemsType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(13, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(addItemsParam, addItemsParam2);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static PlayerInventory thirdInventoryOf(Player inventoryOfParam) {
    Linkage linkage = Linkage.cells.get(14);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", inventoryType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(14, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(inventoryOfParam);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static Player thirdPlayerOf(SkyWarsPlayer toPlayerParam) {
    Linkage linkage = Linkage.cells.get(15);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", playerType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(15, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(toPlayerParam);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static ItemStack buildThird(ItemBuilder buildParam) {
    Linkage linkage = Linkage.cells.get(16);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", itemStackType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(16, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(buildParam);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static XMaterial thirdItemMaterial() {
    Linkage linkage = Linkage.cells.get(17);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", materialType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(17, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }

  private static HashMap addItemsThird(PlayerInventory addItemsParam, ItemStack[] addItemsParam2) {
    Linkage linkage = Linkage.cells.get(18);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(),
          MethodHandles.lookup(), "", addItemsType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(18, null, error);
      }
    }
    //noinspection ConstantConditions
    try {
      return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(addItemsParam, addItemsParam2);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    }
  }


  /**
   * Holds one resolved link outcome: a value, or the LinkageError raised while resolving it.
   * Instances are immutable and published through the atomic array.
   */
  private final static class Linkage {
    /**
     * Nineteen slots, one per helper: cell 1 holds the bootstrap handle, and cells 0 and 2 to 18
     * hold call sites.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Only the first outcome stored in a slot is kept. Later callers, including those that lost a
     * race, get back the stored instance rather than their own.
     */
    static Linkage keep(int caseValue, Object value, LinkageError error) {
      cells.compareAndSet(caseValue, null, new Linkage(value, error));
      return cells.get(caseValue);
    }

    /**
     * Returns the value, or throws the stored error; exactly one of the two is non-null when keep
     * is called from the helpers.
     */
    Object get() {
      if (error == null) {
        return value;
      } else {
        throw error;
      }
    }

    /**
     * Calls a bootstrap handle with (lookup, name, type). It rejects a result that is not a
     * CallSite, or whose target type differs from the requested one. Errors pass through
     * unchanged, and any other throwable is wrapped in BootstrapMethodError, which the helpers
     * catch as a LinkageError and cache.
     */
    static Object site(MethodHandle handle, Object... parameters) {
      try {
        Object value = handle.invokeWithArguments(parameters);
        // This also catches a null from bootstrap's failure path, since null is not an instance of
        // CallSite.
        if (!(value instanceof CallSite)) {
          throw new ClassCastException();
        }
        // parameters[2] is the MethodType argument, so a target of any other type is refused here.
        // The refusal would otherwise surface later as an invokeExact failure on every call.
        if (!((CallSite) value).getTarget().type().equals(parameters[2])) {
          throw new WrongMethodTypeException();
        }
        return value;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * Validates that the handle takes at least two parameters with a Lookup first, calls it, and
     * passes the result through an identity handle typed by parameters[2]. That checks or converts
     * the result against the expected class.
     */
    static Object constant(MethodHandle handle, Object... parameters) {
      try {
        if (handle.type().parameterCount() < 2
          || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // invoke rather than invokeExact, so the bootstrap result may be converted to the identity
        // handle's class.
        return MethodHandles.identity((Class<?>) parameters[2]).invoke(handle.invokeWithArguments(parameters));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * Maps a reflective exception to the LinkageError a symbolic reference would raise. A cause
     * that is already a LinkageError is returned as is.
     */
    static LinkageError failure(ReflectiveOperationException exception) {
      if (exception.getCause() instanceof LinkageError) {
        return (LinkageError) exception.getCause();
      }
      // IncompatibleClassChangeError is the fallback for any other reflective exception type.
      LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
      if (exception instanceof IllegalAccessException) {
        error = new IllegalAccessError(exception.getMessage());
      }
      if (exception instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(exception.getMessage());
      }
      if (exception instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(exception.getMessage());
      }
      // The cause is the exception's own cause when present, otherwise the exception itself, so
      // the original stack is kept.
      error.initCause(exception.getCause() == null ? exception : exception.getCause());
      return error;
    }

    /**
     * Throws any throwable without declaring it. T is inferred as RuntimeException at the call
     * site, so checked exceptions from invokeExact escape unwrapped.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable throwable)
      throws T {
      // The cast is unchecked and erased, so nothing converts the throwable; it leaves with its
      // original type.
      throw (T) throwable;
    }
  }
}
