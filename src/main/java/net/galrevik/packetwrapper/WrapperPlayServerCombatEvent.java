/*
 * Gives typed access to a ProtocolLib PacketContainer holding a combat event: each accessor reads
 * or writes a slot of a StructureModifier, and checks the CombatEventType first for duration,
 * player id, message and entity id. Every member access goes through a small static helper that
 * takes a cell number; on first use, callSite links that cell through bootstrap, which resolves an
 * owner class, member name and lookup kind from bootstrapSpecs. Link.cells then caches the linked
 * call site, or the linkage error. The static initializer must fill constants, then strings, then
 * the bootstrap tables before TYPE is resolved, because bootstrap reads all three.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;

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

/**
 * Each call passes its own cell number to the helpers, so a cell is linked once for one member and
 * one signature; reusing a cell with another signature would return the first cached target and
 * fail its exact invocation.
 */
public class WrapperPlayServerCombatEvent extends AbstractPacket {
   /**
    * Twenty encoded member specs indexed by the number taken as the call site name; each splits on
    * strings[8] into owner class, member name, descriptor or type index, and a fourth part whose
    * length selects the lookup kind.
    */
   private static String[] bootstrapSpecs;
   /**
    * Field types for getter and setter specs, indexed by the third spec part: 0 is PacketType, 1
    * PacketContainer, 2 CombatEventType, 3 int[].
    */
   private static Class[] bootstrapTypes;
   public static final PacketType TYPE;
   /**
    * Read everywhere in place of int literals: slots 0 to 8 and 21 to 29 hold their own index,
    * while 9 to 20 are permuted, so constants[9] is 20 and constants[10] is 9.
    */
   private static int[] constants;
   /**
    * Decoded text: slots 0 to 7 are exception messages, slot 8 the spec separator, and slots 9 to
    * 28 the specs copied into bootstrapSpecs.
    */
   private static String[] strings;

   static {
      initConstants();
      initStrings();
      initBootstrapTables();
      // Assigned last because resolving it already runs bootstrap against the filled tables.
      TYPE = packetType(0);
   }

   /**
    * No event check here, unlike the other getters; the value comes from slot 0 of the modifier
    * linked at cell 45.
    */
   public EnumWrappers.CombatEventType getEvent() {
      return (EnumWrappers.CombatEventType)readValue(44, getModifier(45, getHandle(46, this)), constants[0]);
   }

   public void setDuration(int value) {
      // Only the one event constant linked at cell 63 allows a duration write; any other event
      // throws before the packet is touched.
      if (readEvent(62, this) != eventConstant(63)) {
         throw new IllegalStateException(strings[constants[1]]);
      } else {
         writeField(64, getModifier(65, getHandle(66, this)), constants[0], boxInt(67, value));
      }
   }

   public void setEntityId(int value) {
      // The event is read once and reused for both the switch and the error message.
      EnumWrappers.CombatEventType event = readEvent(2, this);
      // the switch map translates the event ordinal into the case numbers below
      switch(switchMap(3)[ordinal(4, event)]) {
      case 1:
      case 2:
         // Entity id lives at slot 1, while duration, player id and message use slot 0.
         writeField(5, getModifier(6, getHandle(7, this)), constants[1], boxInt(8, value));
         return;
      default:
         // The message is strings[5] followed by the event's string form, built through three
         // linked StringBuilder calls.
         throw new IllegalStateException(builderToString(9, appendObject(10, appendString(11, new StringBuilder(), strings[constants[5]]), event)));
      }
   }

   public void setPlayerId(int value) {
      if (readEvent(29, this) != eventConstant(30)) {
         throw new IllegalStateException(strings[constants[3]]);
      } else {
         writeField(31, getModifier(32, getHandle(33, this)), constants[0], boxInt(34, value));
      }
   }

   public WrapperPlayServerCombatEvent() {
      // Builds a fresh container for the packet type from cell 47 and hands the type from cell 48
      // to the superclass.
      super(new PacketContainer(packetType(47)), packetType(48));
      // Passes the new packet's modifier through the member linked at cell 49 before any accessor
      // reads it.
      writeDefaults(49, getModifier(50, getHandle(51, this)));
   }

   public WrapperPlayServerCombatEvent(PacketContainer packet) {
      // Wraps an existing container as is; the type from cell 43 goes to the superclass alongside
      // it.
      super(packet, packetType(43));
   }

   public void setMessage(String value) {
      // Same guard as the other message and id accessors, but against the constant linked at cell
      // 36.
      if (readEvent(35, this) != eventConstant(36)) {
         throw new IllegalStateException(strings[constants[7]]);
      } else {
         // The value is passed as an Object, so no boxing step is needed, unlike the int setters.
         writeField(37, getModifier(38, getHandle(39, this)), constants[0], value);
      }
   }

   public int getEntityID() {
      EnumWrappers.CombatEventType event = readEvent(52, this);
      // Mirrors setEntityId with its own cells: an event mapped to case 1 or 2 reads slot 1 and
      // unboxes it; any other mapping throws with strings[4].
      switch(switchMap(53)[ordinal(54, event)]) {
      case 1:
      case 2:
         return unboxInt(55, (Integer)readValue(56, getModifier(57, getHandle(58, this)), constants[1]));
      default:
         throw new IllegalStateException(builderToString(59, appendObject(60, appendString(61, new StringBuilder(), strings[constants[4]]), event)));
      }
   }

   public int getDuration() {
      if (readEvent(23, this) != eventConstant(24)) {
         throw new IllegalStateException(strings[constants[0]]);
      } else {
         // Reads slot 0 as an Integer and unboxes it through cell 25.
         return unboxInt(25, (Integer)readValue(26, getModifier(27, getHandle(28, this)), constants[0]));
      }
   }

   public int getPlayerID() {
      // Player id can only be read when the event equals the constant from cell 13; otherwise
      // strings[2] is the message.
      if (readEvent(12, this) != eventConstant(13)) {
         throw new IllegalStateException(strings[constants[2]]);
      } else {
         return unboxInt(14, (Integer)readValue(15, getModifier(16, getHandle(17, this)), constants[0]));
      }
   }

   public String getMessage() {
      if (readEvent(18, this) != eventConstant(19)) {
         throw new IllegalStateException(strings[constants[6]]);
      } else {
         // Cast to String after a read typed as Object.
         return (String)readValue(20, getModifier(21, getHandle(22, this)), constants[0]);
      }
   }

   public void setEvent(EnumWrappers.CombatEventType value) {
      // Unguarded; changing the event changes which of the guarded accessors pass their checks.
      writeField(40, getModifier(41, getHandle(42, this)), constants[0], value);
   }

   // Resolves a method or field handle from the encoded spec selected by the call site name.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
         throws IllegalAccessException, NoSuchMethodException {
      // Any failure here, including a bad index or an unknown class, is printed and turns into a
      // null call site, which Link.link then rejects.
      try {
         String[] split = bootstrapSpecs[Integer.parseInt(s)].split(strings[constants[8]]);
         Class<?> owner = Class.forName(split[constants[0]]);
         String name = split[constants[1]];
         MethodHandle methodHandle = null;
         // The lookup kind is the length of the fourth part: 0 or 1 static method, 2 virtual
         // method, 3 getter, 4 static getter, 5 setter, longer static setter.
         int kind = split[constants[3]].length();
         if (kind <= constants[2]) {
            // For method kinds the third part is a JVM method descriptor resolved with this
            // class's loader.
            MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[2]],
                  WrapperPlayServerCombatEvent.class.getClassLoader());
            if (kind == constants[2]) {
               methodHandle = lookup.findVirtual(owner, name, methodDesc);
            } else {
               methodHandle = lookup.findStatic(owner, name, methodDesc);
            }
         } else {
            // For field kinds the third part is a decimal index into bootstrapTypes; for example
            // "3" selects int[].
            Class fieldType = bootstrapTypes[Integer.parseInt(split[constants[2]])];
            if (kind == constants[3]) {
               methodHandle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == constants[4]) {
               methodHandle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == constants[5]) {
               methodHandle = lookup.findSetter(owner, name, fieldType);
            } else {
               methodHandle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }
         // A constant call site fixes the target, so each cell resolves its member only once.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 is kept for the bootstrap handle itself; every other cell from 0 to 67 holds a
      // linked call site.
      Link linked = Link.cells.get(1);
      if (linked == null) {
         try {
            // The handle looked up has bootstrap's shape: Lookup, String and MethodType in,
            // CallSite out.
            linked = Link.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerCombatEvent.class, "",
                  MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are turned into the matching LinkageError so they can be cached
            // and rethrown like the JVM's own linkage errors.
            linked = Link.keep(1, null, Link.toError(error));
         } catch (LinkageError error) {
            linked = Link.keep(1, null, error);
         }
      }
      // Throws the cached error on every later call instead of retrying the lookup.
      return (MethodHandle)linked.get();
   }

   // Links the call site for the given cell once and caches it, or the linkage error.
   private static CallSite callSite(int cell, MethodType type) {
      // Two threads may both miss here; keep lets only the first result stand, so both return the
      // same call site.
      Link linked = Link.cells.get(cell);
      if (linked == null) {
         try {
            // The requested MethodType is the third argument, which link checks against the
            // target's type.
            linked = Link.keep(cell, Link.link(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
         } catch (LinkageError error) {
            linked = Link.keep(cell, null, error);
         }
      }
      return (CallSite)linked.get();
   }

   private static PacketType packetType(int cell) {
      try {
         // invokeExact takes its expected type from the cast and argument types at the call, so
         // each helper's cast must match the type it passes to callSite exactly, or a
         // WrongMethodTypeException follows.
         return (PacketType)callSite(cell, MethodType.methodType(PacketType.class)).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // Rethrown unchanged, so errors from the linked member reach the accessor's caller as
         // they are.
         throw Link.rethrow(thrown);
      }
   }

   private static EnumWrappers.CombatEventType readEvent(int cell, WrapperPlayServerCombatEvent packet) {
      try {
         return (EnumWrappers.CombatEventType)callSite(cell, MethodType.methodType(EnumWrappers.CombatEventType.class,
               WrapperPlayServerCombatEvent.class)).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static int[] switchMap(int cell) {
      try {
         // Returns the whole table; callers index it by the event's ordinal to get the switch case
         // number.
         return (int[])callSite(cell, MethodType.methodType(int[].class)).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static int ordinal(int cell, EnumWrappers.CombatEventType event) {
      try {
         // Links an int-returning call on the event, used as the index into the switch table.
         return (int)callSite(cell, MethodType.methodType(int.class, EnumWrappers.CombatEventType.class))
               .getTarget().invokeExact(event);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static StructureModifier writeField(int cell, StructureModifier modifier, int index, Object value) {
      try {
         // Takes the slot index as a primitive int and the value as Object, so int values must be
         // boxed first through boxInt.
         return (StructureModifier)callSite(cell, MethodType.methodType(StructureModifier.class, StructureModifier.class,
               int.class, Object.class)).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static StructureModifier getModifier(int cell, PacketContainer container) {
      try {
         // Yields the modifier that readValue, writeField and writeDefaults act on.
         return (StructureModifier)callSite(cell, MethodType.methodType(StructureModifier.class, PacketContainer.class))
               .getTarget().invokeExact(container);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static PacketContainer getHandle(int cell, WrapperPlayServerCombatEvent packet) {
      try {
         // Takes the wrapper itself and returns its underlying container, the first step of every
         // field access.
         return (PacketContainer)callSite(cell, MethodType.methodType(PacketContainer.class,
               WrapperPlayServerCombatEvent.class)).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static Integer boxInt(int cell, int value) {
      try {
         // Boxes before writeField, whose value parameter is Object.
         return (Integer)callSite(cell, MethodType.methodType(Integer.class, int.class)).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static String builderToString(int cell, StringBuilder builder) {
      try {
         // Last step of the error message chain built by appendString and appendObject.
         return (String)callSite(cell, MethodType.methodType(String.class, StringBuilder.class))
               .getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static StringBuilder appendObject(int cell, StringBuilder builder, Object value) {
      try {
         return (StringBuilder)callSite(cell, MethodType.methodType(StringBuilder.class, StringBuilder.class,
               Object.class)).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static StringBuilder appendString(int cell, StringBuilder builder, String value) {
      try {
         return (StringBuilder)callSite(cell, MethodType.methodType(StringBuilder.class, StringBuilder.class,
               String.class)).getTarget().invokeExact(builder, value);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static EnumWrappers.CombatEventType eventConstant(int cell) {
      try {
         return (EnumWrappers.CombatEventType)callSite(cell, MethodType.methodType(EnumWrappers.CombatEventType.class))
               .getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static int unboxInt(int cell, Integer value) {
      try {
         return (int)callSite(cell, MethodType.methodType(int.class, Integer.class)).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static Object readValue(int cell, StructureModifier modifier, int index) {
      try {
         // The explicit Object cast keeps the symbolic return type Object, matching the type
         // linked for this cell.
         return (Object)callSite(cell, MethodType.methodType(Object.class, StructureModifier.class, int.class))
               .getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static StructureModifier writeDefaults(int cell, StructureModifier modifier) {
      try {
         // Returns the modifier it was given, as linked, though the constructor ignores the
         // result.
         return (StructureModifier)callSite(cell, MethodType.methodType(StructureModifier.class, StructureModifier.class))
               .getTarget().invokeExact(modifier);
      } catch (Throwable thrown) {
         throw Link.rethrow(thrown);
      }
   }

   private static String decryptWithDigestKey(String obj, String key) {
      try {
         // The key is the digest of the key text's UTF-8 bytes, so any key length works.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
               .digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(constants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
               StandardCharsets.UTF_8);
      } catch (Exception ex) {
         // Any failure yields null in that strings slot instead of stopping class initialization.
         ex.printStackTrace();
         return null;
      }
   }

   private static String decryptDes(String obj, String key) {
      try {
         // DES needs an 8-byte key, so the digest is cut to its first constants[8] = 8 bytes.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
               .digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
         Cipher des = Cipher.getInstance("DES");
         des.init(constants[2], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
               StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private static void initConstants() {
      // Thirty slots, indices 0 to 29; constants[29] then sizes the strings table at 29.
      constants = new int[30];
      constants[0] = 0;
      constants[1] = 1;
      constants[2] = 2;
      constants[3] = 3;
      constants[4] = 4;
      constants[5] = 5;
      constants[6] = 6;
      constants[7] = 7;
      constants[8] = 8;
      constants[9] = 20;
      constants[10] = 9;
      constants[11] = 10;
      constants[12] = 11;
      constants[13] = 14;
      constants[14] = 12;
      constants[15] = 13;
      constants[16] = 19;
      constants[17] = 15;
      constants[18] = 16;
      constants[19] = 17;
      constants[20] = 18;
      constants[21] = 21;
      constants[22] = 22;
      constants[23] = 23;
      constants[24] = 24;
      constants[25] = 25;
      constants[26] = 26;
      constants[27] = 27;
      constants[28] = 28;
      constants[29] = 29;
   }

   private static void initBootstrapTables() {
      bootstrapSpecs = new String[constants[9]];
      // Indices pass through the table twice: bootstrapSpecs[constants[8]] is slot 8 and
      // strings[constants[10]] is slot 9, so spec 8 is strings[9].
      bootstrapSpecs[constants[8]] = strings[constants[10]];
      bootstrapSpecs[constants[10]] = strings[constants[11]];
      bootstrapSpecs[constants[3]] = strings[constants[12]];
      // Here constants[13] is 14 and constants[14] is 12, so spec 14 is strings[12].
      bootstrapSpecs[constants[13]] = strings[constants[14]];
      bootstrapSpecs[constants[5]] = strings[constants[15]];
      bootstrapSpecs[constants[16]] = strings[constants[13]];
      bootstrapSpecs[constants[14]] = strings[constants[17]];
      bootstrapSpecs[constants[4]] = strings[constants[18]];
      bootstrapSpecs[constants[0]] = strings[constants[19]];
      bootstrapSpecs[constants[2]] = strings[constants[20]];
      bootstrapSpecs[constants[1]] = strings[constants[16]];
      bootstrapSpecs[constants[18]] = strings[constants[9]];
      bootstrapSpecs[constants[19]] = strings[constants[21]];
      bootstrapSpecs[constants[7]] = strings[constants[22]];
      bootstrapSpecs[constants[20]] = strings[constants[23]];
      bootstrapSpecs[constants[11]] = strings[constants[24]];
      bootstrapSpecs[constants[12]] = strings[constants[25]];
      bootstrapSpecs[constants[15]] = strings[constants[26]];
      bootstrapSpecs[constants[6]] = strings[constants[27]];
      bootstrapSpecs[constants[17]] = strings[constants[28]];
      // Four slots, each filled once below.
      bootstrapTypes = new Class[constants[4]];
      bootstrapTypes[constants[0]] = PacketType.class;
      bootstrapTypes[constants[2]] = EnumWrappers.CombatEventType.class;
      bootstrapTypes[constants[3]] = int[].class;
      bootstrapTypes[constants[1]] = PacketContainer.class;
   }

   private static void initStrings() {
      // Every slot from 0 to 28 is assigned exactly once, though the permuted constants make the
      // order look shuffled.
      strings = new String[constants[29]];
      strings[constants[0]] = decryptWithDigestKey("", "");
      strings[constants[1]] = decryptXor("", "");
      strings[constants[2]] = decryptXor("", "");
      strings[constants[3]] = decryptXor("", "");
      strings[constants[4]] = decryptDes("", "");
      strings[constants[5]] = decryptDes("", "");
      strings[constants[6]] = decryptWithDigestKey("", "");
      strings[constants[7]] = decryptXor("", "");
      strings[constants[8]] = decryptWithDigestKey("", "");
      strings[constants[10]] = decryptWithDigestKey("", "");
      strings[constants[11]] = decryptDes("", "");
      strings[constants[12]] = decryptDes("", "");
      strings[constants[14]] = decryptXor("", "");
      strings[constants[15]] = decryptXor("", "");
      strings[constants[13]] = decryptWithDigestKey("", "");
      strings[constants[17]] = decryptXor("", "");
      strings[constants[18]] = decryptWithDigestKey("", "");
      strings[constants[19]] = decryptDes("", "");
      strings[constants[20]] = decryptXor("", "");
      strings[constants[16]] = decryptXor("", "");
      strings[constants[9]] = decryptWithDigestKey("", "");
      strings[constants[21]] = decryptWithDigestKey("", "");
      strings[constants[22]] = decryptDes("", "");
      strings[constants[23]] = decryptWithDigestKey("", "");
      strings[constants[24]] = decryptWithDigestKey("", "");
      strings[constants[25]] = decryptWithDigestKey("", "");
      strings[constants[26]] = decryptWithDigestKey("", "");
      strings[constants[27]] = decryptWithDigestKey("", "");
      strings[constants[28]] = decryptWithDigestKey("", "");
   }

   private static String decryptXor(String obj, String key) {
      // The input is Base64 decoded and read as UTF-8 text before the key is applied.
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int kIdx = constants[0];
      char[] chars = obj.toCharArray();
      int length = chars.length;
      int i = constants[0];
      while (i < length) {
         char c = chars[i];
         // The key repeats: with a three-character key, the character at index 4 is combined with
         // key character 4 % 3 = 1.
         sb.append((char)(c ^ keyChars[kIdx % keyChars.length]));
         kIdx++;
         i++;
      }
      return String.valueOf(sb);
   }

   /**
    * One per cell: either a linked value or the LinkageError raised while linking it, never
    * replaced once stored.
    */
   private static final class Link {
      /**
       * 68 slots cover cells 0 to 67, the highest cell number any helper passes.
       */
      static final AtomicReferenceArray<Link> cells = new AtomicReferenceArray<>(68);
      final Object value;
      final LinkageError error;

      Link(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Link keep(int index, Object value, LinkageError error) {
         // Only the first result is stored; a losing thread's result is dropped and it returns the
         // stored one.
         cells.compareAndSet(index, null, new Link(value, error));
         return cells.get(index);
      }

      Object get() {
         if (this.error != null) {
            // A cached failure is thrown again on each access, so a cell that failed to link keeps
            // failing the same way.
            throw this.error;
         }
         return this.value;
      }

      static Object link(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // Rejects a call site whose target type differs from the requested MethodType, since
            // invokeExact on it would fail later.
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap taking at least two parameters with a Lookup first, and rejects
            // any other shape up front.
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // The bootstrap's result is passed through an identity handle for the class in the
            // third argument, which casts it to that type or fails.
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError toError(ReflectiveOperationException exception) {
         // A cause that is already a LinkageError is returned directly instead of being wrapped
         // again.
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         }
         // IncompatibleClassChangeError is the fallback; the checks below replace it for the three
         // specific reflective exceptions.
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
         // The cause is the original's cause when it has one, otherwise the original exception
         // itself.
         error.initCause(exception.getCause() == null ? exception : exception.getCause());
         return error;
      }

      // Rethrows any throwable unchanged without declaring it.
      static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
         // The cast to T is erased, so nothing is checked and checked exceptions escape; the
         // RuntimeException return type lets callers write throw Link.rethrow(...) so every path
         // visibly ends.
         throw (T)exception;
      }
   }
}
