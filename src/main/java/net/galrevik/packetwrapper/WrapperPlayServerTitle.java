/*
 * Wraps a ProtocolLib PacketContainer for a title packet and exposes fade-in, stay, fade-out,
 * action and title text through getters and setters. Each accessor reaches the library through
 * private static helpers that link a method handle lazily. A helper asks bootstrap for a
 * ConstantCallSite, caches the site or the linkage error in its own cell of Linkage.cells, then
 * calls the target with invokeExact. bootstrap builds each handle from an entry of memberNames,
 * which the static initializer fills from decoded strings. So initConstants, initStrings and
 * initMembers must run in that order before resolveType sets TYPE.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WrapperPlayServerTitle extends AbstractPacket
{
  /**
   * Set once by the static initializer through call-site cell 0, after every lookup table it
   * depends on has been filled.
   */
  public static final PacketType TYPE;
  /**
   * Holds the decoded strings in i13 (13) slots. initStrings fills them and initMembers reads
   * them. Slot i0 is not copied into memberNames; bootstrap uses it as the separator between the
   * parts of a member entry.
   */
  private static String[] strings = null;

  /**
   * The index fields start at zero and get their real values only in initConstants. Any code that
   * reads them before that call sees zero.
   */
  private static int i0 = 0;

  private static int i1 = 0;

  private static int i2 = 0;

  private static int i3 = 0;

  private static int i4 = 0;

  private static int i5 = 0;

  private static int i6 = 0;

  /**
   * i7 becomes 8. decryptDes uses it as the DES key length in bytes, and other code uses it as an
   * array slot.
   */
  private static int i7 = 0;
  private static int i8 = 0;
  private static int i9 = 0;
  private static int i10 = 0;
  private static int i11 = 0;
  private static int i12 = 0;
  /**
   * i13 becomes 13, the length of strings. It is used only to size that array.
   */
  private static int i13 = 0;

  /**
   * Hashes the key with MessageDigest and uses the digest bytes as the secret key, then
   * Base64-decodes data, decrypts it and reads the plaintext as UTF-8. Any exception, such as an
   * unknown algorithm, bad padding or bad Base64, is printed and turned into a null return, so the
   * target slot in strings stays null.
   */
  private static String decryptWithDigestKey(String data, String key)
  {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(
              MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      // i2 holds 2, the value of Cipher.DECRYPT_MODE. This works only because initConstants has
      // already run; before that i2 is 0, which is not a valid mode.
      cipher.init(i2, keySpec);
      return new String(cipher.doFinal(
              Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))
      ), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Works the same way as decryptWithDigestKey but uses DES. A null return again means decryption
   * failed and the stack trace was printed.
   */
  private static String decryptDes(String data, String key)
  {
    try {
      // Arrays.copyOf trims the digest to i7 = 8 bytes, the key length DES expects. For example, a
      // 20-byte digest keeps only its first 8 bytes.
      SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), i7), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(i2, keySpec);
      return new String(cipher.doFinal(
              Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))
      ), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Base64-decodes data into a UTF-8 string, then XORs each character with a key character,
   * cycling through the key. Unlike the two cipher decoders it catches nothing, so bad Base64
   * propagates as an IllegalArgumentException.
   */
  private static String xorDecode(String data, String key)
  {
    data = new String(
            Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)),
            StandardCharsets.UTF_8
    );
    StringBuilder modified = new StringBuilder();
    int keyIndex = i0;
    for (char c : data.toCharArray())
    {
      // The modulo wraps the key index. With a 3-character key, data characters 0 to 4 use key
      // characters 0, 1, 2, 0, 1. XOR with the same key character again gives back the input
      // character.
      modified.append((char)(c ^ key.toCharArray()[(keyIndex % key.toCharArray().length)]));

      keyIndex += 1;
    }

    return String.valueOf(modified);
  }

  /**
   * The order is required. The decoders use i2 and i7, and initStrings sizes its array with i13,
   * so constants come first. initMembers copies out of strings, so strings come next. bootstrap,
   * reached through resolveType, reads memberNames and paramClasses, so it runs last.
   */
  static
  {
    initConstants();
    initStrings();
    initMembers();
    TYPE = resolveType();
  }
  // Caches each linked call site, or the linkage failure, per cell.
  private static final class Linkage { Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }

    /**
     * compareAndSet stores the entry only if the cell is still empty. When two threads link the
     * same site at once, both get back the first stored entry, so every caller sees a single site
     * or a single error.
     */
    static Linkage keep(int site, Object value, LinkageError error) { cells.compareAndSet(site, null, new Linkage(value, error)); return cells.get(site); }

    /**
     * Runs the bootstrap with (lookup, name, type) and checks the result against arguments[2], the
     * requested MethodType. A result that is not a CallSite, null included, raises
     * ClassCastException, and a target of a different type raises WrongMethodTypeException. Both
     * are wrapped in BootstrapMethodError, a LinkageError, so the helpers' catch blocks cache
     * them.
     */
    static Object link(MethodHandle bootstrap, Object... arguments) { try { Object made = bootstrap.invokeWithArguments(arguments); if (!(made instanceof CallSite)) throw new ClassCastException(); if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException(); return made; } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } }

    /**
     * Checks that the bootstrap takes at least two parameters and that the first is a Lookup. It
     * then calls the bootstrap and passes the result through an identity handle for the class in
     * arguments[2], which casts it to that class. Errors pass through unchanged; any other
     * throwable becomes a BootstrapMethodError.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments)); } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } }

    /**
     * A cached error is thrown again on every call. A site that failed to link therefore keeps
     * failing the same way and is never retried.
     */
    Object get() { if (error != null) throw error; return value; }

    /**
     * Maps a reflective exception to the matching LinkageError: IllegalAccessException to
     * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
     * NoSuchFieldError, and anything else to IncompatibleClassChangeError. A cause that is already
     * a LinkageError is returned as is. Otherwise the new error's cause is the underlying cause,
     * or the exception itself when there is none.
     */
    static LinkageError failure(ReflectiveOperationException thrown) { if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause(); LinkageError error = new IncompatibleClassChangeError(thrown.getMessage()); if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage()); if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage()); if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage()); error.initCause(thrown.getCause() == null ? thrown : thrown.getCause()); return error; }

    /**
     * The cast to T is erased, so the original throwable, checked or not, is rethrown unchanged
     * without being declared. The return type only lets callers write throw pass(...) so the
     * compiler knows control does not continue. The method never returns.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; }

    /**
     * cells has 44 slots, one per helper, indexed 0 to 43. Slot 1 holds the bootstrap handle and
     * every other slot holds a call site. A new helper needs an unused index, and the array must
     * grow to fit it.
     */
    final Object value; final LinkageError error; static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(44); }

  /**
   * The values are not in order of the field numbers: i6 is 12, i7 is 8, i8 is 7, i9 is 11, i10 is
   * 6, i11 is 10 and i12 is 9. Any index such as strings[i6] must be read through these values,
   * which makes it slot 12.
   */
  private static void initConstants() {
    i0 = 0;
    i1 = 1;
    i2 = 2;
    i3 = 3;
    i4 = 4;
    i5 = 5;
    i6 = 12;
    i7 = 8;
    i8 = 7;
    i9 = 11;
    i10 = 6;
    i11 = 10;
    i12 = 9;
    i13 = 13;
  }
  /**
   * Fills each of the 13 slots exactly once, choosing a decoder per slot. Slots are written
   * through the shuffled constants, so strings[i10] is slot 6 and strings[i6] is slot 12. A failed
   * cipher decode leaves that slot null.
   */
  private static void initStrings() { strings = new String[i13];
    strings[i0] = decryptDes("", "");
    strings[i1] = decryptDes("", "");
    strings[i2] = decryptWithDigestKey("", "");
    strings[i3] = xorDecode("", "");
    strings[i4] = decryptDes("", "");
    strings[i5] = decryptWithDigestKey("", "");
    strings[i10] = xorDecode("", "");
    strings[i8] = decryptDes("", "");
    strings[i7] = xorDecode("", "");
    strings[i12] = decryptDes("", "");
    strings[i11] = xorDecode("", "");
    strings[i9] = decryptWithDigestKey("", "");
    strings[i6] = decryptDes("", ""); }
  /**
   * memberNames gets i6 = 12 slots, filled from strings in a shuffled order. For example,
   * memberNames[i7], slot 8, receives strings[i1], slot 1. strings[i0] is not copied because it is
   * the separator. paramClasses maps "0" to PacketType and "1" to PacketContainer for field
   * lookups.
   */
  private static void initMembers() { memberNames = new String[i6];
    memberNames[i7] = strings[i1];
    memberNames[i0] = strings[i2];
    memberNames[i8] = strings[i3];
    memberNames[i2] = strings[i4];
    memberNames[i9] = strings[i5];
    memberNames[i3] = strings[i10];
    memberNames[i1] = strings[i8];
    memberNames[i5] = strings[i7];
    memberNames[i11] = strings[i12];
    memberNames[i10] = strings[i11];
    memberNames[i12] = strings[i9];
    memberNames[i4] = strings[i6];
    paramClasses = new Class[i2];
    paramClasses[i1] = PacketContainer.class;
    paramClasses[i0] = PacketType.class; }

  // Each member entry holds owner, name, descriptor or type index, and a marker whose length selects the kind of lookup.
  private static CallSite bootstrap(MethodHandles.Lookup caller, String dynMethod, MethodType type) throws IllegalAccessException, NoSuchMethodException { try
    {
      // The requested name is parsed as a decimal index into memberNames. A non-numeric or
      // out-of-range name lands in the catch below, which returns null; link then rejects that
      // null.
      String member = memberNames[Integer.parseInt(dynMethod)];

      // String.split treats the separator as a regular expression. Part 0 is the owning class,
      // loaded through Class.forName, and part 1 is the member name.
      String[] copy = member.split(strings[i0]); Class<?> owner = Class.forName(copy[i0]); String name = copy[i1];

      MethodHandle handle = null;

      // The length of part 3 selects the lookup. Length 0 or 1 finds a static method and 2 a
      // virtual method; 3 is a getter, 4 a static getter, 5 a setter, and anything longer a static
      // setter. For example, a two-character marker leads to findVirtual.
      int kind = copy[i3].length();
      if (kind <= i2) {
        // The method descriptor in part 2 is resolved with this class's loader, so every type it
        // names must be visible from that loader.
        MethodType methodType = MethodType.fromMethodDescriptorString(copy[i2], WrapperPlayServerTitle.class.getClassLoader());

        if (kind == i2) {
          handle = caller.findVirtual(owner, name, methodType);
        } else {
          handle = caller.findStatic(owner, name, methodType);
        }
      } else {
        // For a field, part 2 is a decimal index into paramClasses, giving the field type. A value
        // other than "0" or "1" throws and ends up in the catch.
        Class dataType = paramClasses[Integer.parseInt(copy[i2])];
        if (kind == i3) {
          handle = caller.findGetter(owner, name, dataType);
        } else if (kind == i4) {
          handle = caller.findStaticGetter(owner, name, dataType);
        } else if (kind == i5) {
          handle = caller.findSetter(owner, name, dataType);
        } else {
          handle = caller.findStaticSetter(owner, name, dataType);
        }
      }

      // A ConstantCallSite never changes target. The handle's type must equal the type the helper
      // asked for, or link raises WrongMethodTypeException.
      return new ConstantCallSite(handle);
    } catch (Exception e) {
      // Every failure is printed and reported as null, which link turns into a
      // BootstrapMethodError that the helper caches.
      e.printStackTrace();
      return null;
    }
  }

  private static Class[] paramClasses;

  /**
   * resolveType links cell 0 and runs once from the static initializer. invokeExact needs the call
   * expression's cast and arguments, here (PacketType) with none, to match packetTypeSignature
   * exactly, or it throws WrongMethodTypeException.
   */
  private static String[] memberNames; private static PacketType resolveType() { Linkage linked = Linkage.cells.get(0); if (linked == null) try { linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(0, null, error); } try { return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

  /**
   * Cell 1 caches the handle for bootstrap, with signature (Lookup, String, MethodType) returning
   * CallSite. A reflective failure is turned into a LinkageError through failure and cached like
   * any other error.
   */
  private static MethodHandle bootstrapHandle() { Linkage linked = Linkage.cells.get(1); if (linked == null) try { linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerTitle.class, "bootstrap", bootstrapSignature()), null); } catch (ReflectiveOperationException error) { linked = Linkage.keep(1, null, Linkage.failure(error)); } catch (LinkageError error) { linked = Linkage.keep(1, null, error); } return (MethodHandle) linked.get(); }

  /**
   * Every helper after this one follows the same pattern with its own cell. The write helpers
   * (cell 2 here) take a modifier, an int slot and an Object and return a StructureModifier; the
   * modifier, handle and box helpers take one argument. Each invokeExact cast and argument list
   * must match the signature method the helper passes to link.
   */
  private static MethodType bootstrapSignature() { Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class }; return MethodType.methodType(CallSite.class, parameters); } private static MethodType packetTypeSignature() { return MethodType.methodType(PacketType.class, new Class[0]); } private static StructureModifier writeForSetFadeIn(StructureModifier transform, int cell, Object value) { Linkage linked = Linkage.cells.get(2); if (linked == null) try { linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(2, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(transform, cell, value); } catch (Throwable thrown) { throw Linkage.pass(thrown); } } private static MethodType writeSignature() { return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class, int.class, Object.class }); } private static StructureModifier modifierForSetFadeIn(PacketContainer packet) { Linkage linked = Linkage.cells.get(3); if (linked == null) try { linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(3, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet); } catch (Throwable thrown) { throw Linkage.pass(thrown); } } private static MethodType modifierSignature() { return MethodType.methodType(StructureModifier.class, new Class[] { PacketContainer.class }); } private static PacketContainer handleForSetFadeIn(WrapperPlayServerTitle wrapper) { Linkage linked = Linkage.cells.get(4); if (linked == null) try { linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(4, null, error); } try { return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper); } catch (Throwable thrown) { throw Linkage.pass(thrown); } } private static MethodType handleSignature() { return MethodType.methodType(PacketContainer.class, new Class[] { WrapperPlayServerTitle.class }); } private static Integer boxForSetFadeIn(int value) { Linkage linked = Linkage.cells.get(5); if (linked == null) try { linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(5, null, error); } try { return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value); } catch (Throwable thrown) { throw Linkage.pass(thrown); } } private static MethodType boxSignature() { return MethodType.methodType(Integer.class, new Class[] { int.class }); } private static StructureModifier writeForSetTitle(StructureModifier transform, int cell, Object value) { Linkage linked = Linkage.cells.get(6); if (linked == null) try { linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(6, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(transform, cell, value); } catch (Throwable thrown) { throw Linkage.pass(thrown);
    } } private static StructureModifier modifierForSetTitle(PacketContainer packet) {
    // Cell 7 reuses modifierSignature: PacketContainer in, StructureModifier out.
    Linkage linked = Linkage.cells.get(7); if (linked == null) try { linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(7, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet); } catch (Throwable thrown) { throw Linkage.pass(thrown);
    } } private static PacketContainer handleForSetTitle(WrapperPlayServerTitle wrapper) {
    // Cell 8 reuses handleSignature, which takes the wrapper instance and returns its
    // PacketContainer.
    Linkage linked = Linkage.cells.get(8); if (linked == null) try { linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(8, null, error); } try { return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper); } catch (Throwable thrown) { throw Linkage.pass(thrown);
    } } private static int unboxForGetFadeOut(Integer value) {
    // Cell 9 uses unboxSignature, converting an Integer to an int.
    Linkage linked = Linkage.cells.get(9); if (linked == null) try { linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(9, null, error); } try { return (int) ((CallSite) linked.get()).getTarget().invokeExact(value); } catch (Throwable thrown) { throw Linkage.pass(thrown);
    } } private static MethodType unboxSignature() {
    return MethodType.methodType(int.class, new Class[] { Integer.class });
  }

  /**
   * Cell 10 uses readSignature: a modifier and an int slot in, an untyped Object out, which the
   * accessor casts.
   */
  private static Object readForGetFadeOut(StructureModifier transform, int cell) { Linkage linked = Linkage.cells.get(10); if (linked == null) try { linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(10, null, error); } try { return (Object) ((CallSite) linked.get()).getTarget().invokeExact(transform, cell); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static MethodType readSignature() { return MethodType.methodType(Object.class, new Class[] { StructureModifier.class, int.class }); }
  private static StructureModifier modifierForGetFadeOut(PacketContainer packet) {
    // Cell 11; the modifier that getFadeOut reads from.
    Linkage linked = Linkage.cells.get(11); if (linked == null) try { linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(11, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketContainer handleForGetFadeOut(WrapperPlayServerTitle wrapper) {
    // Cell 12; supplies the container for getFadeOut.
    Linkage linked = Linkage.cells.get(12); if (linked == null) try { linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(12, null, error); } try { return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static int unboxForGetFadeIn(Integer value) {
    // Cell 13 unboxes the value read by getFadeIn.
    Linkage linked = Linkage.cells.get(13); if (linked == null) try { linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(13, null, error); } try { return (int) ((CallSite) linked.get()).getTarget().invokeExact(value); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static Object readForGetFadeIn(StructureModifier transform, int cell) {
    // Cell 14 reads the slot that getFadeIn asks for.
    Linkage linked = Linkage.cells.get(14); if (linked == null) try { linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(14, null, error); } try { return (Object) ((CallSite) linked.get()).getTarget().invokeExact(transform, cell); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static StructureModifier modifierForGetFadeIn(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(15); if (linked == null) try { linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(15, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketContainer handleForGetFadeIn(WrapperPlayServerTitle wrapper) {
    Linkage linked = Linkage.cells.get(16); if (linked == null) try { linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(16, null, error); } try { return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketType resolvePacketType() {
    // Cell 17 resolves the packet type passed to super by the constructor that wraps an existing
    // packet.
    Linkage linked = Linkage.cells.get(17); if (linked == null) try { linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(17, null, error); } try { return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static StructureModifier writeForSetFadeOut(StructureModifier transform, int cell, Object value) {
    // Cells 18 to 21 serve setFadeOut: write, modifier, handle and box.
    Linkage linked = Linkage.cells.get(18); if (linked == null) try { linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(18, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(transform, cell, value); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static StructureModifier modifierForSetFadeOut(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(19); if (linked == null) try { linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(19, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketContainer handleForSetFadeOut(WrapperPlayServerTitle wrapper) {
    Linkage linked = Linkage.cells.get(20); if (linked == null) try { linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(20, null, error); } try { return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static Integer boxForSetFadeOut(int value) {
    Linkage linked = Linkage.cells.get(21); if (linked == null) try { linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(21, null, error); } try { return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static StructureModifier writeForSetAction(StructureModifier transform, int cell, Object value) {
    // Cells 22 to 24 serve setAction. The write receives the enum value directly, with no boxing
    // helper.
    Linkage linked = Linkage.cells.get(22); if (linked == null) try { linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(22, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(transform, cell, value); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static StructureModifier modifierForSetAction(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(23); if (linked == null) try { linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(23, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketContainer handleForSetAction(WrapperPlayServerTitle wrapper) {
    Linkage linked = Linkage.cells.get(24); if (linked == null) try { linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(24, null, error); } try { return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static Object readForGetAction(StructureModifier transform, int cell) {
    // Cells 25 to 27 serve getAction. The read returns an Object that the accessor casts to the
    // action enum.
    Linkage linked = Linkage.cells.get(25); if (linked == null) try { linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(25, null, error); } try { return (Object) ((CallSite) linked.get()).getTarget().invokeExact(transform, cell); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static StructureModifier modifierForGetAction(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(26); if (linked == null) try { linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(26, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketContainer handleForGetAction(WrapperPlayServerTitle wrapper) {
    Linkage linked = Linkage.cells.get(27); if (linked == null) try { linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(27, null, error); } try { return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static Object readForGetTitle(StructureModifier transform, int cell) {
    // Cells 28 to 30 serve getTitle, whose result is cast to WrappedChatComponent.
    Linkage linked = Linkage.cells.get(28); if (linked == null) try { linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(28, null, error); } try { return (Object) ((CallSite) linked.get()).getTarget().invokeExact(transform, cell); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static StructureModifier modifierForGetTitle(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(29); if (linked == null) try { linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(29, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketContainer handleForGetTitle(WrapperPlayServerTitle wrapper) {
    Linkage linked = Linkage.cells.get(30); if (linked == null) try { linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(30, null, error); } try { return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static StructureModifier writeForSetStay(StructureModifier transform, int cell, Object value) {
    // Cells 31 to 34 serve setStay: write, modifier, handle and box.
    Linkage linked = Linkage.cells.get(31); if (linked == null) try { linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(31, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(transform, cell, value); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static StructureModifier modifierForSetStay(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(32); if (linked == null) try { linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(32, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketContainer handleForSetStay(WrapperPlayServerTitle wrapper) {
    Linkage linked = Linkage.cells.get(33); if (linked == null) try { linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(33, null, error); } try { return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static Integer boxForSetStay(int value) {
    Linkage linked = Linkage.cells.get(34); if (linked == null) try { linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(34, null, error); } try { return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketType resolveContainerType() {
    // Cell 35 resolves the type used to build a fresh PacketContainer in the no-argument
    // constructor.
    Linkage linked = Linkage.cells.get(35); if (linked == null) try { linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(35, null, error); } try { return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketType resolveSuperType() {
    // Cell 36 resolves the type handed to super alongside that new container.
    Linkage linked = Linkage.cells.get(36); if (linked == null) try { linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(36, null, error); } try { return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static StructureModifier withDefaults(StructureModifier modifier) {
    // Cell 37 takes a StructureModifier and returns one. The constructor calls it once and
    // discards the result.
    Linkage linked = Linkage.cells.get(37); if (linked == null) try { linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", defaultsSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(37, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static MethodType defaultsSignature() {
    return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class }); } private static StructureModifier modifierForConstructor(PacketContainer packet) {
    // Cells 38 and 39 give the constructor the modifier and the container it applies withDefaults
    // to.
    Linkage linked = Linkage.cells.get(38); if (linked == null) try { linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(38, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketContainer handleForConstructor(WrapperPlayServerTitle wrapper) {
    Linkage linked = Linkage.cells.get(39); if (linked == null) try { linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(39, null, error); } try { return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static int unboxForGetStay(Integer value) {
    // Cells 40 to 43 serve getStay: unbox, read, modifier and handle.
    Linkage linked = Linkage.cells.get(40); if (linked == null) try { linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(40, null, error); } try { return (int) ((CallSite) linked.get()).getTarget().invokeExact(value); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static Object readForGetStay(StructureModifier transform, int cell) {
    Linkage linked = Linkage.cells.get(41); if (linked == null) try { linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(41, null, error); } try { return (Object) ((CallSite) linked.get()).getTarget().invokeExact(transform, cell); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static StructureModifier modifierForGetStay(PacketContainer packet) {
    Linkage linked = Linkage.cells.get(42); if (linked == null) try { linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(42, null, error); } try { return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
  } private static PacketContainer handleForGetStay(WrapperPlayServerTitle wrapper) {
    Linkage linked = Linkage.cells.get(43); if (linked == null) try { linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null); } catch (LinkageError error) { linked = Linkage.keep(43, null, error); } try { return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper); } catch (Throwable thrown) { throw Linkage.pass(thrown);
    }
  }

  /**
   * The superclass must be constructed before handleForConstructor(this) can return this wrapper's
   * container, so the withDefaults step has to follow super. The second constructor wraps an
   * existing packet and uses the type from cell 17 without running that step.
   */
  public WrapperPlayServerTitle() {
    super(new PacketContainer(resolveContainerType()), resolveSuperType());
    withDefaults(modifierForConstructor(handleForConstructor(this))); } public WrapperPlayServerTitle(PacketContainer packet) { super(packet, resolvePacketType()); }

  /**
   * Reads through handle, then modifier, then the value at slot i0 (0), casts it to Integer and
   * unboxes it. A value that is not an Integer fails the cast with ClassCastException.
   */
  public int getFadeIn() {
    return unboxForGetFadeIn((Integer)readForGetFadeIn(modifierForGetFadeIn(handleForGetFadeIn(this)), i0));
  }

  /**
   * Boxes the value through cell 5 and writes it into slot i0 (0), the slot getFadeIn reads.
   */
  public void setFadeIn(int value) {
    writeForSetFadeIn(modifierForSetFadeIn(handleForSetFadeIn(this)), i0, boxForSetFadeIn(value));
  }

  /**
   * Same chain as getFadeIn, but reads slot i1, which is 1.
   */
  public int getStay() {
    return unboxForGetStay((Integer)readForGetStay(modifierForGetStay(handleForGetStay(this)), i1));
  }

  /**
   * Writes slot i1 (1), the slot getStay reads.
   */
  public void setStay(int value) {
    writeForSetStay(modifierForSetStay(handleForSetStay(this)), i1, boxForSetStay(value));
  }

  /**
   * Reads slot i2, which is 2, of the modifier that its own helper returns.
   */
  public int getFadeOut() {
    return unboxForGetFadeOut((Integer)readForGetFadeOut(modifierForGetFadeOut(handleForGetFadeOut(this)), i2));
  }

  /**
   * Writes slot i2 (2), the slot getFadeOut reads.
   */
  public void setFadeOut(int value) {
    writeForSetFadeOut(modifierForSetFadeOut(handleForSetFadeOut(this)), i2, boxForSetFadeOut(value));
  }

  /**
   * Reads slot i0 of the modifier from cell 26. Whether that is the same structure the int
   * accessors use depends on the linked member.
   */
  public EnumWrappers.TitleAction getAction() {
    return (EnumWrappers.TitleAction)readForGetAction(modifierForGetAction(handleForGetAction(this)), i0);
  }

  /**
   * Writes the enum into slot i0 of the modifier that cell 23 returns.
   */
  public void setAction(EnumWrappers.TitleAction value) {
    writeForSetAction(modifierForSetAction(handleForSetAction(this)), i0, value);
  }

  /**
   * Reads slot i0 of the modifier from cell 29 and casts the result.
   */
  public WrappedChatComponent getTitle() {
    return (WrappedChatComponent)readForGetTitle(modifierForGetTitle(handleForGetTitle(this)), i0);
  }

  /**
   * Writes the component into slot i0 of the modifier that cell 7 returns.
   */
  public void setTitle(WrappedChatComponent value) {
    writeForSetTitle(modifierForSetTitle(handleForSetTitle(this)), i0, value);
  }
}
