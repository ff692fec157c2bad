/*
 * Wraps a ProtocolLib PacketContainer and exposes an entity id, an NbtBase tag and entity lookups
 * by reading and writing its structure fields. Every library call goes through a private static
 * helper that links a ConstantCallSite on first use, caches it in CallSiteLinker.cells and then
 * calls its target with invokeExact. The static initializer must run in order: it fills the index
 * table, decrypts the text entries, copies them into the descriptor table, and only then links
 * TYPE. The bootstrap method turns one descriptor entry into a virtual or static method handle, or
 * into a field getter or setter.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.nbt.NbtBase;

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

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Public methods read like plain accessors, but each one chains two or three linked helpers: the
 * wrapper is turned into a PacketContainer, the container into a StructureModifier, and that
 * modifier is read or written at field index 0.
 */
public class WrapperPlayServerUpdateEntityNbt extends AbstractPacket {
   /**
    * Filled once by initConstants, then used for every array index, size and length test in this
    * class; for example constants[3] is 2 and constants[16] is 16.
    */
   private static int[] constants;
   /**
    * Field types for getter and setter lookups in bootstrap: index 0 is PacketType and index 1 is
    * PacketContainer, picked by the number in a descriptor's third part.
    */
   private static Class[] classes;
   /**
    * Assigned last in the static initializer through createType, so the tables it links against
    * are already built.
    */
   public static final PacketType TYPE;
   /**
    * Sixteen decrypted entries. Entry 0 stays here as the separator that bootstrap splits on, and
    * the other fifteen are copied into strings; an entry is null when its decryption failed.
    */
   private static String[] encodedStrings;
   /**
    * Fifteen link descriptors, looked up by the number bootstrap parses from the call-site name.
    */
   private static String[] strings;

   /**
    * Builds a fresh container from packetType (cell 9) and passes packetTypeOf (cell 10) as the
    * type, then runs the container's modifier (cells 13 and 12) through filterModifier (cell 11).
    * The filtered result is discarded, so only that call's side effects on the container matter.
    */
   public WrapperPlayServerUpdateEntityNbt() {
      super(new PacketContainer(packetType()), packetTypeOf());
      filterModifier(getConstructedModifier(getConstructedHandle(this)));
   }

   /**
    * Wraps an existing container and passes packetTypeFor (cell 18) as its type; unlike the no-arg
    * constructor it runs no filterModifier step.
    */
   public WrapperPlayServerUpdateEntityNbt(PacketContainer packet) {
      super(packet, packetTypeFor());
   }

   /**
    * Goes wrapper → container (cell 17) → modifier (cell 16) → Object at index 0 (cell 15), casts
    * that to Integer and unboxes it through cell 14; a value of another type fails at the cast
    * with ClassCastException.
    */
   public int getEntityID() {
      return unboxInt((Integer)readFieldFor(getModifierFor(getHandleFor(this)), 0));
   }

   /**
    * Boxes the id through cell 5 and writes it at index 0 of the modifier from cells 4 and 3; the
    * StructureModifier returned by writeField is ignored.
    */
   public void setEntityID(int value) {
      writeField(getModifier(getHandle(this)), 0, boxInt(value));
   }

   /**
    * Reads index 0 of the modifier from cells 8 and 7 and casts the result to NbtBase; a null
    * field comes back as null, since the cast lets null through.
    */
   public NbtBase<?> getTag() {
      return (NbtBase)readField(getTagModifier(getHandleOf(this)), 0);
   }

   /**
    * Writes the tag at index 0 of the modifier from cells 21 and 20, using its own write cell, 19,
    * rather than cell 2 used by setEntityID.
    */
   public void setTag(NbtBase<?> value) {
      writeFieldFor(getModifierOf(getHandleOfWrapper(this)), 0, value);
   }

   /**
    * The world is passed together with the container to cell 23, so the StructureModifier read at
    * index 0 is built for that world; the Object it yields is cast to Entity.
    */
   public Entity getEntity(World world) {
      return (Entity)readFieldOf(getWorldModifier(getHandleOfEntity(this), world), 0);
   }

   /**
    * Takes the player from the event (cell 27) and that player's world (cell 26), then hands this
    * wrapper and the world to cell 25 for the lookup.
    */
   public Entity getEntity(PacketEvent event) {
      return findEntity(this, getWorld(getPlayer(event)));
   }

   // Caches each linked call site, or the error raised while linking it, by call site index.
   private static final class CallSiteLinker {
      /**
       * One slot per helper method. Slot 0 serves createType, slot 1 serves bootstrapHandle, and
       * slots 2 to 27 serve one call helper each, which is why the array holds 28.
       */
      static final AtomicReferenceArray<WrapperPlayServerUpdateEntityNbt.CallSiteLinker> cells;
      /**
       * For a cell that linked, the CallSite (or MethodHandle in cell 1); keep is called with
       * exactly one of value and error non-null.
       */
      final Object value;
      /**
       * The linkage failure kept for this cell; get rethrows this same instance on every later
       * call, so a failed cell stays failed.
       */
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Stores the result only if the slot is still empty, then returns whatever the slot holds.
       * If two threads link the same cell at once, both end up using the first stored result.
       */
      static WrapperPlayServerUpdateEntityNbt.CallSiteLinker keep(int cell, Object value, LinkageError error) {
         // This compareAndSet from null is the only write to cells, so a filled slot is never
         // replaced.
         cells.compareAndSet(cell, null, new WrapperPlayServerUpdateEntityNbt.CallSiteLinker(value, error));
         return cells.get(cell);
      }

      /**
       * Throws the cached error, or returns the cached value when linking succeeded.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Throws any Throwable, checked ones included, without wrapping: the unchecked cast to T is
       * erased. Declaring a RuntimeException result lets callers write throw pass(e) so the
       * compiler sees the method end.
       */
      static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
         throw (T) e;
      }

      /**
       * Invokes the bootstrap handle with args laid out as lookup, name, type, and checks what
       * comes back before it is cached.
       */
      static Object link(MethodHandle bootstrap, Object... args) {
         try {
            Object value = bootstrap.invokeWithArguments(args);
            if (value instanceof CallSite) {
               // args[2] is the MethodType the helper will use with invokeExact; a target of any
               // other type is rejected here rather than failing later at each call.
               if (!((CallSite)value).getTarget().type().equals(args[2])) {
                  throw new WrongMethodTypeException();
               }
            } else {
               // A null result, which bootstrap returns after catching an exception, also ends up
               // here, since null is not an instance of CallSite.
               throw new ClassCastException();
            }

            return value;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflection exception to the matching LinkageError, choosing by exception type. For
       * example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is
       * that exception; any type not listed falls back to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         // A LinkageError already carried as the cause is returned as is, without wrapping it
         // again.
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError)e.getCause();
         } else {
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               le = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               le = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               le = new NoSuchFieldError(e.getMessage());
            }

            // Chains the original cause when there is one, and otherwise the exception itself, so
            // the root failure stays in the stack trace.
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
         }
      }

      static {
         // Twenty-eight empty slots; an index outside 0 to 27 would throw
         // IndexOutOfBoundsException from AtomicReferenceArray.
         cells = new AtomicReferenceArray(28);
      }
   }

   /**
    * Links cell 0 with type ()PacketType and calls it once for the TYPE field. It follows the same
    * pattern as every helper below: read the cell, link and keep it if empty, then invoke the
    * cached target.
    */
   private static PacketType createType() {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(0);
      // Only an empty cell triggers linking; a cached error skips this block and is rethrown by
      // get.
      if (linker == null) {
         try {
            // Only a LinkageError from linking is cached; link already turns other failures into
            // BootstrapMethodError, which is a LinkageError.
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(0, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketTypeType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the call's static shape to match the target type exactly, here no
         // arguments and a PacketType result. The cast is therefore part of the signature, and
         // removing or changing it throws WrongMethodTypeException.
         return (PacketType)((CallSite)linker.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // Exceptions thrown by the target reach the caller unchanged through pass.
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Finds this class's static bootstrap method by the (Lookup, String, MethodType)CallSite type
    * and caches the handle in cell 1, so each later link reuses it.
    */
   private static MethodHandle bootstrapHandle() {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(1);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerUpdateEntityNbt.class, "", bootstrapMethodType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // Reflection failures are converted by failure so that cell 1 stores a LinkageError
            // like every other cell.
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(1, (Object)null, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linker.get();
   }

   /**
    * Parameter list of the bootstrap method: lookup, call-site name, call-site type, returning a
    * CallSite.
    */
   private static MethodType bootstrapMethodType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Type shared by cells 0, 9, 10 and 18, each of which takes nothing and yields a PacketType.
    */
   private static MethodType noArgsPacketTypeType() {
      Class<?>[] parameters = new Class[0];
      return MethodType.methodType(PacketType.class, parameters);
   }

   /**
    * Cell 2; setEntityID writes through it, while setTag uses the same type in cell 19.
    */
   private static StructureModifier writeField(StructureModifier instance, int fieldIndex, Object value) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(2);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(2, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(2, (Object)null, error);
         }
      }

      try {
         // The int parameter stays primitive, matching Integer.TYPE in writeFieldType; a boxed
         // Integer here would not match for invokeExact.
         return (StructureModifier)((CallSite)linker.get()).getTarget().invokeExact(instance, fieldIndex, value);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * The written value is declared as Object, so any value type passes this call; the target
    * decides what it accepts.
    */
   private static MethodType writeFieldType() {
      Class<?>[] parameters = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 3, used only by setEntityID.
    */
   private static StructureModifier getModifier(PacketContainer instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(3);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(3, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(3, (Object)null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Container-to-modifier type shared by cells 3, 7, 12, 16 and 20.
    */
   private static MethodType containerModifierType() {
      Class<?>[] parameters = new Class[]{PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 4. Cells 4, 8, 13, 17, 21 and 24 all have this same type but are linked and cached
    * separately, one per public method that uses them.
    */
   private static PacketContainer getHandle(WrapperPlayServerUpdateEntityNbt instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(4);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(4, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(4, (Object)null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Wrapper-to-container type, with the parameter declared as this class and not AbstractPacket.
    */
   private static MethodType wrapperContainerType() {
      Class<?>[] parameters = new Class[]{WrapperPlayServerUpdateEntityNbt.class};
      return MethodType.methodType(PacketContainer.class, parameters);
   }

   /**
    * Cell 5; the primitive argument and the Integer result match intIntegerType exactly.
    */
   private static Integer boxInt(int i) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(5);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(5, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", intIntegerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(5, (Object)null, error);
         }
      }

      try {
         return (Integer)((CallSite)linker.get()).getTarget().invokeExact(i);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * One primitive int in, an Integer out.
    */
   private static MethodType intIntegerType() {
      Class<?>[] parameters = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, parameters);
   }

   /**
    * Cell 6, the index-0 read behind getTag.
    */
   private static Object readField(StructureModifier instance, int fieldIndex) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(6);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(6, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(6, (Object)null, error);
         }
      }

      try {
         // No cast is needed here because readFieldType already returns Object; callers cast
         // afterwards.
         return ((CallSite)linker.get()).getTarget().invokeExact(instance, fieldIndex);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Read type shared by cells 6, 15 and 22: modifier and primitive index in, Object out.
    */
   private static MethodType readFieldType() {
      Class<?>[] parameters = new Class[]{StructureModifier.class, Integer.TYPE};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 7, used only by getTag.
    */
   private static StructureModifier getTagModifier(PacketContainer instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(7);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(7, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(7, (Object)null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 8, used only by getTag.
    */
   private static PacketContainer getHandleOf(WrapperPlayServerUpdateEntityNbt instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(8);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(8, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(8, (Object)null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 9, whose result builds the new container in the no-arg constructor.
    */
   private static PacketType packetType() {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(9);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(9, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketTypeType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(9, (Object)null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linker.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 10, whose result the no-arg constructor passes as the wrapper's type.
    */
   private static PacketType packetTypeOf() {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(10);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(10, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketTypeType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(10, (Object)null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linker.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 11, called on the modifier of a freshly built container.
    */
   private static StructureModifier filterModifier(StructureModifier instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(11);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(11, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(11, (Object)null, error);
         }
      }

      try {
         // The returned modifier is what the no-arg constructor discards.
         return (StructureModifier)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * A StructureModifier in and a StructureModifier out.
    */
   private static MethodType modifierModifierType() {
      Class<?>[] parameters = new Class[]{StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 12, used only during no-arg construction.
    */
   private static StructureModifier getConstructedModifier(PacketContainer instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(12);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(12, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(12, (Object)null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 13; the constructor calls it after super has returned, so the wrapper passed in is
    * already initialized.
    */
   private static PacketContainer getConstructedHandle(WrapperPlayServerUpdateEntityNbt instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(13);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(13, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(13, (Object)null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 14. Its type is Integer to primitive int, the reverse of cell 5.
    */
   private static int unboxInt(Integer i) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(14);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(14, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", integerIntType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(14, (Object)null, error);
         }
      }

      try {
         // The (int) cast gives the call a primitive return, which integerIntType requires for
         // invokeExact.
         return (int)((CallSite)linker.get()).getTarget().invokeExact(i);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * One Integer in, a primitive int out.
    */
   private static MethodType integerIntType() {
      Class<?>[] parameters = new Class[]{Integer.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 15, the index-0 read behind getEntityID.
    */
   private static Object readFieldFor(StructureModifier instance, int fieldIndex) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(15);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(15, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(15, (Object)null, error);
         }
      }

      try {
         return ((CallSite)linker.get()).getTarget().invokeExact(instance, fieldIndex);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 16, used only by getEntityID.
    */
   private static StructureModifier getModifierFor(PacketContainer instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(16);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(16, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(16, (Object)null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 17, used only by getEntityID.
    */
   private static PacketContainer getHandleFor(WrapperPlayServerUpdateEntityNbt instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(17);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(17, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(17, (Object)null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 18, which supplies the type for the wrapping constructor.
    */
   private static PacketType packetTypeFor() {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(18);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(18, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketTypeType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(18, (Object)null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linker.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 19, the write behind setTag.
    */
   private static StructureModifier writeFieldFor(StructureModifier instance, int fieldIndex, Object value) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(19);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(19, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(19, (Object)null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linker.get()).getTarget().invokeExact(instance, fieldIndex, value);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 20, used only by setTag.
    */
   private static StructureModifier getModifierOf(PacketContainer instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(20);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(20, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(20, (Object)null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 21, used only by setTag.
    */
   private static PacketContainer getHandleOfWrapper(WrapperPlayServerUpdateEntityNbt instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(21);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(21, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(21, (Object)null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 22; the Object it returns is cast to Entity by getEntity(World).
    */
   private static Object readFieldOf(StructureModifier instance, int fieldIndex) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(22);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(22, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(22, (Object)null, error);
         }
      }

      try {
         return ((CallSite)linker.get()).getTarget().invokeExact(instance, fieldIndex);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 23, the only helper whose modifier lookup also takes a World.
    */
   private static StructureModifier getWorldModifier(PacketContainer instance, World world) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(23);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(23, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", containerWorldModifierType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(23, (Object)null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linker.get()).getTarget().invokeExact(instance, world);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Container and World in, StructureModifier out.
    */
   private static MethodType containerWorldModifierType() {
      Class<?>[] parameters = new Class[]{PacketContainer.class, World.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 24, used only by getEntity(World).
    */
   private static PacketContainer getHandleOfEntity(WrapperPlayServerUpdateEntityNbt instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(24);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(24, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperContainerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(24, (Object)null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 25; it takes the wrapper itself, not its container, along with the world.
    */
   private static Entity findEntity(WrapperPlayServerUpdateEntityNbt instance, World world) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(25);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(25, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperWorldEntityType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(25, (Object)null, error);
         }
      }

      try {
         return (Entity)((CallSite)linker.get()).getTarget().invokeExact(instance, world);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Wrapper and World in, Entity out.
    */
   private static MethodType wrapperWorldEntityType() {
      Class<?>[] parameters = new Class[]{WrapperPlayServerUpdateEntityNbt.class, World.class};
      return MethodType.methodType(Entity.class, parameters);
   }

   /**
    * Cell 26, the player-to-world step of getEntity(PacketEvent).
    */
   private static World getWorld(Player player) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(26);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(26, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", playerWorldType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(26, (Object)null, error);
         }
      }

      try {
         return (World)((CallSite)linker.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * One Player in, a World out.
    */
   private static MethodType playerWorldType() {
      Class<?>[] parameters = new Class[]{Player.class};
      return MethodType.methodType(World.class, parameters);
   }

   /**
    * Cell 27, the first step of getEntity(PacketEvent).
    */
   private static Player getPlayer(PacketEvent instance) {
      WrapperPlayServerUpdateEntityNbt.CallSiteLinker linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.cells.get(27);
      if (linker == null) {
         try {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(27, WrapperPlayServerUpdateEntityNbt.CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", eventPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linker = WrapperPlayServerUpdateEntityNbt.CallSiteLinker.keep(27, (Object)null, error);
         }
      }

      try {
         return (Player)((CallSite)linker.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw WrapperPlayServerUpdateEntityNbt.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * One PacketEvent in, a Player out.
    */
   private static MethodType eventPlayerType() {
      Class<?>[] parameters = new Class[]{PacketEvent.class};
      return MethodType.methodType(Player.class, parameters);
   }

   // Base64-decodes the text and decrypts it with DES, keyed by a truncated digest of the key string.
   private static String decryptDes(String encoded, String key) {
      try {
         // Arrays.copyOf keeps the first constants[7] = 8 bytes of the digest, the key length DES
         // uses; a shorter digest would be padded with zero bytes.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(constants[3], keySpec);
         // The input text is Base64, read as UTF-8 bytes; the decrypted bytes are read back as
         // UTF-8.
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         // Any failure, such as bad Base64, bad padding or a missing algorithm, prints a stack
         // trace and yields null, which is then stored into encodedStrings.
         return null;
      }
   }

   // Base64-decodes the text and decrypts it, keyed by the full digest of the key string.
   private static String decryptWithDigestKey(String encoded, String key) {
      try {
         // Unlike decryptDes, the whole digest is used as key material, with no truncation.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         // Again constants[3], which is 2, the DECRYPT_MODE value.
         cipher.init(constants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         // As in decryptDes, failure returns null instead of throwing.
         return null;
      }
   }

   // Base64-decodes the text and XORs each character with the repeating key.
   private static String decodeXor(String text, String key) {
      // The Base64 bytes are turned back into text first, so the XOR works on UTF-16 chars and not
      // on raw bytes.
      text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // The key position and the text position both start at constants[0], which is 0, and advance
      // together.
      int keyIndex = constants[0];
      char[] chars = text.toCharArray();
      int length = chars.length;
      int index = constants[0];

      while(index < length) {
         char c = chars[index];
         // The key repeats: with a three-char key, text char 4 is XORed with key char 4 % 3 = 1.
         sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
         ++index;
      }

      return String.valueOf(sb);
   }

   /**
    * Must run first, because every other initializer sizes and indexes its arrays through this
    * table. It holds each number from 0 to 16 exactly once, in shuffled positions.
    */
   private static void initConstants() {
      constants = new int[17];
      constants[0] = 0;
      constants[1] = 1;
      constants[2] = 3;
      constants[3] = 2;
      constants[4] = 4;
      constants[5] = 5;
      constants[6] = 15;
      constants[7] = 8;
      constants[8] = 13;
      constants[9] = 6;
      constants[10] = 7;
      constants[11] = 14;
      constants[12] = 11;
      constants[13] = 9;
      constants[14] = 10;
      constants[15] = 12;
      constants[16] = 16;
   }

   /**
    * Decrypts sixteen entries into slots 0 to 15, each slot filled once. It uses three decoders:
    * plain Base64 and XOR, DES, and the digest-keyed cipher.
    */
   private static void initEncodedStrings() {
      encodedStrings = new String[constants[16]];
      // Slot constants[0], which is 0, is the separator that bootstrap splits each descriptor on,
      // so it is never copied into strings.
      encodedStrings[constants[0]] = decryptWithDigestKey("", "");
      encodedStrings[constants[1]] = decodeXor("", "");
      encodedStrings[constants[3]] = decodeXor("", "");
      encodedStrings[constants[2]] = decryptDes("", "");
      encodedStrings[constants[4]] = decryptDes("", "");
      encodedStrings[constants[5]] = decryptWithDigestKey("", "");
      encodedStrings[constants[9]] = decryptWithDigestKey("", "");
      encodedStrings[constants[10]] = decryptDes("", "");
      encodedStrings[constants[7]] = decryptWithDigestKey("", "");
      encodedStrings[constants[13]] = decryptWithDigestKey("", "");
      encodedStrings[constants[14]] = decryptWithDigestKey("", "");
      encodedStrings[constants[12]] = decodeXor("", "");
      encodedStrings[constants[15]] = decryptWithDigestKey("", "");
      encodedStrings[constants[8]] = decryptDes("", "");
      encodedStrings[constants[11]] = decryptWithDigestKey("", "");
      encodedStrings[constants[6]] = decodeXor("", "");
   }

   /**
    * Copies encodedStrings slots 1 to 15 into strings slots 0 to 14 in permuted order, each
    * exactly once; this requires initEncodedStrings to have run.
    */
   private static void initStrings() {
      strings = new String[constants[6]];
      // As an example of the mapping, constants[7] is 8 and constants[1] is 1, so strings[8] takes
      // encodedStrings[1].
      strings[constants[7]] = encodedStrings[constants[1]];
      strings[constants[5]] = encodedStrings[constants[3]];
      strings[constants[0]] = encodedStrings[constants[2]];
      strings[constants[8]] = encodedStrings[constants[4]];
      strings[constants[2]] = encodedStrings[constants[5]];
      strings[constants[4]] = encodedStrings[constants[9]];
      strings[constants[9]] = encodedStrings[constants[10]];
      strings[constants[11]] = encodedStrings[constants[7]];
      strings[constants[12]] = encodedStrings[constants[13]];
      strings[constants[10]] = encodedStrings[constants[14]];
      strings[constants[15]] = encodedStrings[constants[12]];
      strings[constants[1]] = encodedStrings[constants[15]];
      strings[constants[14]] = encodedStrings[constants[8]];
      strings[constants[3]] = encodedStrings[constants[11]];
      strings[constants[13]] = encodedStrings[constants[6]];
      // constants[3], which is 2, sizes the table; entries 0 and 1 are the only types a field
      // descriptor can name.
      classes = new Class[constants[3]];
      classes[constants[1]] = PacketContainer.class;
      classes[constants[0]] = PacketType.class;
   }

   static {
      // The three init calls depend on one another in this order, and TYPE must come after them
      // because linking reads strings, encodedStrings and classes.
      initConstants();
      initEncodedStrings();
      initStrings();
      // A failure to link here is thrown out of the static initializer, so the class fails to
      // initialize.
      TYPE = createType();
   }

   // Resolves the method or field handle described by the decoded entry at the given index;
   // the length of the third part selects virtual/static method or getter/setter access.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String str, MethodType paramType) throws NoSuchMethodException, IllegalAccessException {
      try {
         // The call-site name is parsed as an index into strings, and that entry is split on
         // encodedStrings[0]. Parts 0 and 1 give the owner class and member name, part 2 gives a
         // descriptor or a classes index, and part 3 gives the access kind.
         String[] split = strings[Integer.parseInt(str)].split(encodedStrings[constants[0]]);
         // Class.forName resolves the owner with this class's defining loader and may initialize
         // it.
         Class<?> owner = Class.forName(split[constants[0]]);
         String name = split[constants[1]];
         Object handle = null;
         // Only the length of part 3 matters, never its content: split[constants[2]] is split[3].
         int length = split[constants[2]].length();
         // Lengths up to 2 mean a method, and part 2 is then a JVM method descriptor.
         if (length <= constants[3]) {
            MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[constants[3]], WrapperPlayServerUpdateEntityNbt.class.getClassLoader());
            // A length of exactly 2 gives findVirtual, while 0 or 1 gives findStatic.
            if (length == constants[3]) {
               handle = lookup.findVirtual(owner, name, fromMethodDescriptorString);
            } else {
               handle = lookup.findStatic(owner, name, fromMethodDescriptorString);
            }
         } else {
            // For fields, part 2 is parsed as a number into classes, so only 0 (PacketType) or 1
            // (PacketContainer) is valid.
            Class<?> type = classes[Integer.parseInt(split[constants[3]])];
            // A length of 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
            // any longer length a static setter.
            if (length == constants[2]) {
               handle = lookup.findGetter(owner, name, type);
            } else if (length == constants[4]) {
               handle = lookup.findStaticGetter(owner, name, type);
            } else if (length == constants[5]) {
               handle = lookup.findSetter(owner, name, type);
            } else {
               handle = lookup.findStaticSetter(owner, name, type);
            }
         }

         // A ConstantCallSite fixes the target for good, so each cell is bound to one member.
         return new ConstantCallSite((MethodHandle)handle);
      } catch (Exception e) {
         // Returning null here still fails the link, because link rejects any result that is not a
         // CallSite.
         e.printStackTrace();
         return null;
      }
   }
}
