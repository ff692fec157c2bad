/*
 * Base class for rewards given to players; subclasses supply the reward's name, messages, item
 * material, item name, lore and amount, plus the give and eligibility logic. Every outside call
 * made here runs through a lazily linked call site. This includes getting the player list, walking
 * it, fetching messages and sending them. Each private static helper reads its own Linkage cell,
 * links it once through the bootstrap method and invokes the target with an exact type. The
 * bootstrap builds handles from descriptor strings that the static initializer decrypts, so
 * initStrings must finish before initSiteDescriptors, and both before any link.
 */
package net.galrevik.serverapi.utils.common.reward;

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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.xversions.XMaterial;

public abstract class Reward {

  /**
   * Decrypted constants: index 0 is the toString result, index 1 is the separator used to split
   * descriptors, and indices 2 to 10 become the call-site descriptors.
   */
  private static String[] strings;
  /**
   * Field types indexed by a descriptor's third part when the bootstrap builds a getter or setter
   * handle.
   */
  private static Class[] fieldTypes;
  /**
   * Descriptors selected by the numeric name a call site is linked with; each holds owner class,
   * member name, type part and kind marker, joined by strings[1].
   */
  private static String[] siteDescriptors;

  static {
    // Order matters: initSiteDescriptors copies entries out of strings, so running it first would
    // fill it with nulls.
    initStrings();
    initSiteDescriptors();
  }

  /**
   * Uses cell 3. The first caller links a site of type ()CloudBasedCore through the bootstrap and
   * stores it with keep; later callers reuse the stored site. A link failure is stored too, so
   * every later call rethrows the same LinkageError instead of retrying. Other helpers follow this
   * pattern with their own cell.
   */
  private static CloudBasedCore getCore() {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }

    try {
      // invokeExact needs the cast and argument types to match the site type exactly, which link
      // already checked against coreType.
      return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      // pass rethrows the original throwable unchanged. The leading throw only satisfies the
      // compiler, since pass never returns.
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType coreType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(CloudBasedCore.class, parameters);
  }

  /**
   * Cell 2. Its site type is List(CloudBasedCore), so the core returned by getCore is the receiver
   * or argument of the linked target.
   */
  private static List getOnlinePlayers(CloudBasedCore core) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", onlinePlayersType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }

    try {
      return (List) ((CallSite) linked.get()).getTarget().invokeExact(core);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType onlinePlayersType() {
    Class<?>[] parameters = {CloudBasedCore.class};
    return MethodType.methodType(List.class, parameters);
  }

  /**
   * Cell 0, site type Iterator(List). The broadCast loop depends on this helper together with
   * hasNext (cell 4) and next (cell 5).
   */
  private static Iterator createIterator(List list) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }

    try {
      return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType iteratorType() {
    Class<?>[] parameters = {List.class};
    return MethodType.methodType(Iterator.class, parameters);
  }

  private static boolean hasNext(Iterator iterator) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }

    try {
      // The boolean cast keeps the call site's return type primitive, as invokeExact requires for
      // a boolean-returning type.
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType hasNextType() {
    Class<?>[] parameters = {Iterator.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  private static Object next(Iterator iterator) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }

    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType nextType() {
    Class<?>[] parameters = {Iterator.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Cell 6, site type void(APIPlayer, String). sendNotification has the same type but uses cell 9,
   * so the two are linked and stored separately and may resolve to different targets.
   */
  private static void sendBroadcastMessage(APIPlayer player, String message) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(player, message);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType sendMessageType() {
    Class<?>[] parameters = {APIPlayer.class, String.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Cell 7, type String(Reward). Cell 10 shares this type but is linked independently.
   */
  private static String getBroadcastMessage(Reward reward) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMessageType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(reward);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType getMessageType() {
    Class<?>[] parameters = {Reward.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Chains the linked calls: core, then list, then iterator. It then loops while the linked
   * hasNext returns true. The message is fetched again for each player rather than once. An
   * element that is not an APIPlayer ends the loop with a ClassCastException, and players after it
   * receive nothing.
   */
  public void broadCast() {
    Iterator iterator = createIterator(getOnlinePlayers(getCore()));

    while (hasNext(iterator)) {
      APIPlayer onlinePlayer = (APIPlayer) next(iterator);
      sendBroadcastMessage(onlinePlayer, getBroadcastMessage(this));
    }

  }

  public abstract String getName();

  public abstract String getNotifyMessage();

  public abstract String getBroadcastMessage();

  public abstract XMaterial getXMaterialName();

  public abstract String getItemName();

  public abstract List<String> getItemLore();

  public abstract int getItemAmount();

  public abstract void give(APIPlayer player);

  public abstract boolean canReceiveReward(APIPlayer player);

  private static void sendNotification(APIPlayer player, String message) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact(player, message);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Fetches this reward's notify message through cell 10, then sends it to the given player
   * through cell 9.
   */
  public void sendNotifyMessage(APIPlayer apiPlayer) {
    sendNotification(apiPlayer, getNotifyMessage(this));
  }

  private static String getNotifyMessage(Reward reward) {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMessageType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(10, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(reward);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }


  /**
   * Cell 1 holds the handle to the private static bootstrap method itself. A
   * ReflectiveOperationException from findStatic is turned into the matching LinkageError before
   * it is stored.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Reward.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  /**
   * Cell 8, type boolean(Reward, Object). equals calls it with the other reward first and this
   * second.
   */
  private static boolean checkCanEqual(Reward reward, Object other) {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", equalsType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }

    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(reward, other);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType equalsType() {
    Class<?>[] parameters = {Reward.class, Object.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  protected boolean canEqual(Object other) {
    return other instanceof Reward;
  }

  @Override
  public boolean equals(Object o) {
    // A Reward equals another Reward only when the linked check accepts the pair. No fields are
    // compared, which matches the constant hashCode: any two equal rewards share hash 1.
    if (o == this) {
      return true;
    }
    if (!(o instanceof Reward)) {
      return false;
    }
    Reward other = (Reward) o;
    if (!checkCanEqual(other, this)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Always 1, so every Reward lands in the same hash bucket. This stays consistent with equals
    // because equals compares no state.
    int result = 1;
    return result;
  }

  @Override
  public String toString() {
    return strings[0];
  }

  private static void initStrings() {
    // Eleven entries, one per index read later. Each decrypt helper returns null on failure after
    // printing the stack trace, so a bad constant shows up later as a null entry.
    strings = new String[11];
    strings[0] = decryptDes("", "");
    strings[1] = decryptDes("", "");
    strings[2] = decryptDes("", "");
    strings[3] = decryptXor("", "");
    strings[4] = decryptCipher("", "");
    strings[5] = decryptDes("", "");
    strings[6] = decryptXor("", "");
    strings[7] = decryptDes("", "");
    strings[8] = decryptCipher("", "");
    strings[9] = decryptDes("", "");
    strings[10] = decryptXor("", "");
  }

  private static void initSiteDescriptors() {
    // The cells are filled in permuted order: siteDescriptors[0] comes from strings[2],
    // siteDescriptors[1] from strings[10], and so on. The number a site is linked with refers to
    // this array, not to strings.
    siteDescriptors = new String[9];
    siteDescriptors[0] = strings[2];
    siteDescriptors[3] = strings[3];
    siteDescriptors[2] = strings[4];
    siteDescriptors[6] = strings[5];
    siteDescriptors[4] = strings[6];
    siteDescriptors[5] = strings[7];
    siteDescriptors[8] = strings[8];
    siteDescriptors[7] = strings[9];
    siteDescriptors[1] = strings[10];
    fieldTypes = new Class[0];
  }

  // Resolves a call site from a descriptor: owner class, member name, then either a
  // method descriptor or a field type index, and a marker whose length selects the kind of handle.
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType)
      throws IllegalAccessException, NoSuchMethodException {
    try {
      // For a marker of length 2 and a type part such as (Ljava/lang/Object;)Z, this yields a
      // virtual handle of that type on the named class. A marker of length 0 or 1 gives a static
      // handle instead.
      String[] split = siteDescriptors[Integer.parseInt(siteIndex)].split(strings[1]);
      Class<?> classIn = Class.forName(split[0]);
      String name = split[1];
      MethodHandle methodHandle = null;
      int length = split[3].length();
      if (length <= 2) {
        MethodType methodDesc = MethodType.fromMethodDescriptorString(split[2], Reward.class.getClassLoader());
        if (length == 2) {
          methodHandle = lookup.findVirtual(classIn, name, methodDesc);
        } else {
          methodHandle = lookup.findStatic(classIn, name, methodDesc);
        }
      } else {
        // Field kinds read the third part as an integer index into fieldTypes rather than as a
        // descriptor.
        Class typeLookup = fieldTypes[Integer.parseInt(split[2])];
        if (length == 3) {
          methodHandle = lookup.findGetter(classIn, name, typeLookup);
        } else if (length == 4) {
          methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
        } else if (length == 5) {
          methodHandle = lookup.findSetter(classIn, name, typeLookup);
        } else {
          methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
        }
      }
      return new ConstantCallSite(methodHandle);
    } catch (Exception ex) {
      ex.printStackTrace();
      // Returning null makes link throw a ClassCastException, because null is not a CallSite. link
      // wraps that in a BootstrapMethodError, which the helper then stores as its cell's permanent
      // failure.
      return null;
    }
  }

  // Base64 decode, then decrypt with a key derived from a digest of the given key.
  private static String decryptCipher(String obj, String key) {
    try {
      // The key bytes are the full digest output. The key algorithm and the cipher transformation
      // both come from the string arguments.
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
          .digest(key.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
          StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // Base64 decode, then DES decrypt with the first 8 bytes of a digest of the given key.
  private static String decryptDes(String obj, String key) {
    try {
      // DES takes an 8-byte key, so copyOf truncates the digest to its first 8 bytes.
      SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
          .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
      Cipher des = Cipher.getInstance("DES");
      des.init(Cipher.DECRYPT_MODE, keySpec);
      return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
          StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  // Base64 decode, then XOR each char with the repeating key.
  private static String decryptXor(String obj, String key) {
    obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder sb = new StringBuilder();
    // The key must be non-empty whenever the decoded text is non-empty, or i % keyChars.length
    // divides by zero. For key "ab" and 3 chars, the key indices used are 0, 1, 0.
    char[] keyChars = key.toCharArray();
    int i = 0;
    for (char c : obj.toCharArray()) {
      sb.append((char) (c ^ keyChars[i % keyChars.length]));
      i++;
    }
    return String.valueOf(sb);
  }


  // Lazily linked call sites and handles, one cell each; a failed link is kept and rethrown on use.
  private static final class Linkage {
    /**
     * Eleven cells, indices 0 to 10, each owned by exactly one helper above.
     */
    static final AtomicReferenceArray<Reward.Linkage> cells = new AtomicReferenceArray<>(11);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Accepts only bootstraps whose first of at least two parameters is Lookup. identity of
     * arguments[2] acts as a checked cast of the bootstrap result to that class, so a result of
     * the wrong type fails there.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
          return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        } else {
          throw new BootstrapMethodError();
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * If the cause is already a LinkageError, it is returned as is. Otherwise the later ternaries
     * override the earlier ones, giving IllegalAccessError, NoSuchMethodError or NoSuchFieldError
     * for their exception types and IncompatibleClassChangeError for anything else.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      error = thrown instanceof IllegalAccessException ? new IllegalAccessError(thrown.getMessage()) : error;
      error = thrown instanceof NoSuchMethodException ? new NoSuchMethodError(thrown.getMessage()) : error;
      error = thrown instanceof NoSuchFieldException ? new NoSuchFieldError(thrown.getMessage()) : error;
      error.initCause(thrown.getCause() != null ? thrown.getCause() : thrown);
      return error;
    }

    // Rethrows any throwable without declaring it.
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }

    /**
     * compareAndSet only stores into an empty cell, and the cell is then re-read. When threads
     * race, every one of them gets the first stored Linkage, whether it holds a value or an error.
     */
    static Reward.Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Reward.Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * Exactly one of value and error is meaningful: the helpers store either a result with a null
     * error, or a null value with an error.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.value;
      }
    }

    static Object link(MethodHandle bootstrap, Object lookup, String name, MethodType type) {
      try {
        // Calls the bootstrap with the usual lookup, name and type arguments. The result must be a
        // CallSite whose target type equals the requested type exactly, so a site of type
        // (Object)Object would fail for a request of (Iterator)Object.
        Object made = bootstrap.invokeWithArguments(new Object[]{lookup, name, type});
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) made).getTarget().type().equals(type)) {
          throw new WrongMethodTypeException();
        } else {
          return made;
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }
  }
}
