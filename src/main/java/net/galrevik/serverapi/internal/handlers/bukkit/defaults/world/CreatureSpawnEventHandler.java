/*
 * Forwards Bukkit creature-spawn events to BukkitHandler listeners obtained from a
 * ListenerProvider, with every call made through method handles that are linked at run time. The
 * static initializer fills an int index table, then a string table, then a target table copied
 * from those strings. callSiteBootstrap turns one target entry into a method or field handle
 * wrapped in a constant call site. Each private wrapper links its own call site on first use and
 * caches it, or the linkage error, in one slot of Linkage.cells, so later calls reuse it.
 * handleEvent resolves the core, its listener provider and the event's entity and spawn reason,
 * then hands a callback to the dispatch target.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.world;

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

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitHandler;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;

public class CreatureSpawnEventHandler extends BukkitHandler {
  /**
   * Entries resolved by callSiteBootstrap, looked up by the decimal index it receives.
   */
  private static String[] targets;
  /**
   * Field types for getter and setter entries, indexed by the fourth part of a target entry.
   */
  private static Class[] classes;
  /**
   * Small integers used as array indexes and sizes everywhere in this class.
   */
  private static int[] constants;
  private static String[] strings;
  static {
    // Order matters: initStrings sizes its array from constants[9] and initTargets copies from
    // strings, so constants must exist first and strings before targets.
    initConstants();
    initStrings();
    initTargets();
  }
  
  private static void initStrings() {
    // constants[9] works out to 9 (228^187 is 95, 95^71 is 24, 24^17 is 9), so the nine stores
    // below fill indexes 0 to 8 once each.
    strings = new String[constants[9]];
    strings[constants[0]] = decryptDesWithDigest("", "");
    strings[constants[1]] = decryptDesWithDigest("", "");
    strings[constants[3]] = decryptDes("", "");
    strings[constants[2]] = decryptXor("", "");
    strings[constants[4]] = decryptDes("", "");
    strings[constants[5]] = decryptDes("", "");
    strings[constants[7]] = decryptDes("", "");
    strings[constants[8]] = decryptDesWithDigest("", "");
    strings[constants[6]] = decryptDes("", "");
  }
  
  /**
   * Hashes the key, keeps the first constants[6] = 8 bytes as the DES key, Base64-decodes the
   * input and decrypts it; constants[3] is 2, the value of Cipher.DECRYPT_MODE. Any failure prints
   * the trace and returns null, which is stored into strings unchanged.
   */
  private static String decryptDesWithDigest(String obj, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
      Cipher des = Cipher.getInstance("DES");
      des.init(constants[3], keySpec);
      return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  private static void initConstants() {
    constants = new int[10];
    // 2^0x4A is 0x48 and 0x56^0x1E is also 0x48, so the mask is ~0x48 and the AND gives 0.
    constants[0] = (2 ^ 0x4A) & (0x56 ^ 0x1E ^ 0xFFFFFFFF);
    // The remaining slots come out as [1]=1, [2]=3, [3]=2, [4]=4, [5]=5, [6]=8, [7]=6, [8]=7,
    // [9]=9.
    constants[1] = " ".length();
    constants[2] = "   ".length();
    constants[3] = "  ".length();
    constants[4] = 162 ^ 166;
    constants[5] = 186 ^ 191;
    constants[6] = 128 ^ 136;
    constants[7] = 45 ^ 43;
    constants[8] = 61 ^ 58;
    constants[9] = 228 ^ 187 ^ 71 ^ 17;
  }
  
  // Resolves a target entry of the form "class<sep>name<sep>kind<sep>descriptor" into a constant call site.
  private static CallSite callSiteBootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
    try {
      // strings[0] is the separator; initTargets never copies it into targets, so only entries 1
      // to 8 of strings become targets.
      String[] split = targets[Integer.parseInt(s)].split(strings[constants[0]]);
      Class<?> classIn = Class.forName(split[constants[0]]);
      String name = split[constants[1]];
      MethodHandle methodHandle = null;
      // The length of the third part selects the handle kind: 2 gives a virtual method, 0 or 1 a
      // static method, 3 a getter, 4 a static getter, 5 a setter and anything longer a static
      // setter.
      int length = split[constants[2]].length();
      if (length <= constants[3]) {
        // Resolving with this class's loader lets the descriptor name types visible to this
        // handler's class loader.
        MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]], CreatureSpawnEventHandler.class.getClassLoader());
        if (length == constants[3]) {
          methodHandle = lookup.findVirtual(classIn, name, methodDesc);
        } else {
          methodHandle = lookup.findStatic(classIn, name, methodDesc);
        } 
      } else {
        // For field kinds the fourth part is an index into classes naming the field type, not a
        // descriptor.
        Class vClass = classes[Integer.parseInt(split[constants[3]])];
        if (length == constants[2]) {
          methodHandle = lookup.findGetter(classIn, name, vClass);
        } else if (length == constants[4]) {
          methodHandle = lookup.findStaticGetter(classIn, name, vClass);
        } else if (length == constants[5]) {
          methodHandle = lookup.findSetter(classIn, name, vClass);
        } else {
          methodHandle = lookup.findStaticSetter(classIn, name, (Class<?>)vClass);
        } 
      } 
      return new ConstantCallSite(methodHandle);
    } catch (Exception ex) {
      // Returning null here makes Linkage.site reject the result and wrap it in a
      // BootstrapMethodError, which the calling wrapper then caches.
      ex.printStackTrace();
      return null;
    } 
  }
  
  @EventHandler
  public void handleEvent(CreatureSpawnEvent event) {
    // Each wrapper runs in argument order: getCore, toBukkitCore, getListenerProvider, then
    // dispatch; the lambda reads the entity and reason only when the dispatch target invokes it
    // with a handler.
    dispatch(getListenerProvider(toBukkitCore(getCore())), run -> callHandler(run, getEntity(event), getSpawnReason(event), event));
  }
  
  private static void initTargets() {
    // Eight slots (constants[6]); the stores map target 0 from string 4, 1 from 2, 2 from 5, 3
    // from 8, 4 from 1, 5 from 3, 6 from 6 and 7 from 7.
    targets = new String[constants[6]];
    targets[constants[4]] = strings[constants[1]];
    targets[constants[1]] = strings[constants[3]];
    targets[constants[5]] = strings[constants[2]];
    targets[constants[0]] = strings[constants[4]];
    targets[constants[3]] = strings[constants[5]];
    targets[constants[7]] = strings[constants[7]];
    targets[constants[8]] = strings[constants[8]];
    targets[constants[2]] = strings[constants[6]];
    classes = new Class[constants[0]];
  }
  
  /**
   * Base64-decodes the input to a UTF-8 string, then XORs each char with the key char at the same
   * position modulo the key length, so the key repeats; with a 3-char key, char 4 uses key char 1.
   * Applying the same key twice restores the text.
   */
  private static String decryptXor(String obj, String key) {
    obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder sb = new StringBuilder();
    char[] keyChars = key.toCharArray();
    int keyIndex = constants[0];
    char[] chars = obj.toCharArray();
    int length = chars.length;
    int index = constants[0];
    while (index < length) {
      char c = chars[index];
      sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
      keyIndex++;
      index++;
    } 
    return String.valueOf(sb);
  }
  
  /**
   * Same steps as decryptDesWithDigest, except the whole digest is passed as key material with no
   * truncation; failure also yields null.
   */
  private static String decryptDes(String obj, String key) {
    try {
      SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
      Cipher des = Cipher.getInstance("");
      des.init(constants[3], keySpec);
      return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } 
  }
  
  @Override
  public void handleEvent(Event event) {
    // The cast throws ClassCastException for any other Event type; passing this lets the linked
    // target receive the handler instance.
    forwardEvent(this, (CreatureSpawnEvent)event);
  }
  /**
   * Uses slot 0: on first use it links a call site through the bootstrap handle; a LinkageError is
   * stored instead, so every later call rethrows the same error without relinking. invokeExact
   * needs exactly (ListenerProvider, Runnabled) returning void, as dispatchType states.
   */
  private static void dispatch(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnable) {
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null)
      try {
        linkage = Linkage.keep(0, Linkage.site(bootstrap(), MethodHandles.lookup(), "", dispatchType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(0, null, error);
      }  
    try {
      ((CallSite)linkage.get()).getTarget().invokeExact(provider, runnable);
      return;
    } catch (Throwable throwable) {
      // pass rethrows any throwable unchanged, checked ones included, so the target's exceptions
      // reach the caller unwrapped.
      throw Linkage.<RuntimeException>pass(throwable);
    } 
  }
  
  /**
   * Slot 1 caches the static bootstrap handle found on this class with type (Lookup, String,
   * MethodType) to CallSite; reflective failures become LinkageErrors through Linkage.failure.
   * Unlike the other wrappers it returns the handle instead of invoking it.
   */
  private static MethodHandle bootstrap() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null)
      try {
        linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(CreatureSpawnEventHandler.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException reflectiveOperationException) {
        linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(1, null, linkageError);
      }  
    return (MethodHandle)linkage.get();
  }
  
  private static MethodType bootstrapType() {
    Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, parameters);
  }
  
  /**
   * Must match the static types used at the invokeExact in dispatch, and Linkage.site compares the
   * linked target's type against it.
   */
  private static MethodType dispatchType() {
    Class[] parameters = { ListenerProvider.class, Runnabled.class };
    return MethodType.methodType(void.class, parameters);
  }
  
  /**
   * Slot 2; same lazy link-and-cache pattern, invoked with (BukkitCore) returning
   * ListenerProvider.
   */
  private static ListenerProvider getListenerProvider(BukkitCore core) {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null)
      try {
        linkage = Linkage.keep(2, Linkage.site(bootstrap(), MethodHandles.lookup(), "", listenerProviderType()), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(2, null, linkageError);
      }  
    try {
      return (ListenerProvider)((CallSite)linkage.get()).getTarget().invokeExact(core);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    } 
  }
  
  private static MethodType listenerProviderType() {
    Class[] parameters = { BukkitCore.class };
    return MethodType.methodType(ListenerProvider.class, parameters);
  }
  
  /**
   * Slot 3; turns the CloudBasedCore from getCore into the BukkitCore that getListenerProvider
   * needs.
   */
  private static BukkitCore toBukkitCore(CloudBasedCore core) {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null)
      try {
        linkage = Linkage.keep(3, Linkage.site(bootstrap(), MethodHandles.lookup(), "", bukkitCoreType()), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(3, null, linkageError);
      }  
    try {
      return (BukkitCore)((CallSite)linkage.get()).getTarget().invokeExact(core);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    } 
  }
  
  private static MethodType bukkitCoreType() {
    Class[] parameters = { CloudBasedCore.class };
    return MethodType.methodType(BukkitCore.class, parameters);
  }
  
  /**
   * Slot 4; the linked target takes no arguments, matching the empty parameter list in coreType.
   */
  private static CloudBasedCore getCore() {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null)
      try {
        linkage = Linkage.keep(4, Linkage.site(bootstrap(), MethodHandles.lookup(), "", coreType()), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(4, null, linkageError);
      }  
    try {
      return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    } 
  }
  
  private static MethodType coreType() {
    Class[] parameters = new Class[0];
    return MethodType.methodType(CloudBasedCore.class, parameters);
  }
  
  /**
   * Slot 5; receives one handler from the dispatch callback along with the entity, reason and
   * original event.
   */
  private static void callHandler(net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler handler, Entity entity, SpawnReason reason, CreatureSpawnEvent event) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null)
      try {
        linkage = Linkage.keep(5, Linkage.site(bootstrap(), MethodHandles.lookup(), "", callHandlerType()), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(5, null, linkageError);
      }  
    try {
      ((CallSite)linkage.get()).getTarget().invokeExact(handler, entity, reason, event);
      return;
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    } 
  }
  
  private static MethodType callHandlerType() {
    Class[] parameters = { net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class, Entity.class, SpawnReason.class, CreatureSpawnEvent.class };
    return MethodType.methodType(void.class, parameters);
  }
  
  /**
   * Slot 6; declared to return LivingEntity, while callHandler accepts the wider Entity.
   */
  private static LivingEntity getEntity(CreatureSpawnEvent event) {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null)
      try {
        linkage = Linkage.keep(6, Linkage.site(bootstrap(), MethodHandles.lookup(), "", livingEntityType()), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(6, null, linkageError);
      }  
    try {
      return (LivingEntity)((CallSite)linkage.get()).getTarget().invokeExact(event);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    } 
  }
  
  private static MethodType livingEntityType() {
    Class[] parameters = { CreatureSpawnEvent.class };
    return MethodType.methodType(LivingEntity.class, parameters);
  }
  
  /**
   * Slot 7; reads the spawn reason passed to each handler.
   */
  private static SpawnReason getSpawnReason(CreatureSpawnEvent event) {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null)
      try {
        linkage = Linkage.keep(7, Linkage.site(bootstrap(), MethodHandles.lookup(), "", spawnReasonType()), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(7, null, linkageError);
      }  
    try {
      return (SpawnReason)((CallSite)linkage.get()).getTarget().invokeExact(event);
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    } 
  }
  
  private static MethodType spawnReasonType() {
    Class[] parameters = { CreatureSpawnEvent.class };
    return MethodType.methodType(SpawnReason.class, parameters);
  }
  
  /**
   * Slot 8; reached from the generic handleEvent override with this handler and the cast event.
   */
  private static void forwardEvent(CreatureSpawnEventHandler handler, CreatureSpawnEvent event) {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null)
      try {
        linkage = Linkage.keep(8, Linkage.site(bootstrap(), MethodHandles.lookup(), "", forwardEventType()), null);
      } catch (LinkageError linkageError) {
        linkage = Linkage.keep(8, null, linkageError);
      }  
    try {
      ((CallSite)linkage.get()).getTarget().invokeExact(handler, event);
      return;
    } catch (Throwable throwable) {
      throw Linkage.<RuntimeException>pass(throwable);
    } 
  }
  
  private static MethodType forwardEventType() {
    Class[] parameters = { CreatureSpawnEventHandler.class, CreatureSpawnEvent.class };
    return MethodType.methodType(void.class, parameters);
  }
  
  // Caches each lazily linked call site (or the linkage error) in its own slot.
  private static final class Linkage {
    /**
     * Nine slots, one per wrapper: 0 dispatch, 1 bootstrap, 2 getListenerProvider, 3 toBukkitCore,
     * 4 getCore, 5 callHandler, 6 getEntity, 7 getSpawnReason, 8 forwardEvent.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
    
    final Object value;
    final LinkageError error;
    
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    /**
     * compareAndSet installs an entry only into an empty slot, so when two threads link at once
     * the later result is dropped and both return the winner's entry through the re-read.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    
    Object get() {
      // An entry holding an error rethrows that same error on every call.
      if (this.error != null)
        throw this.error; 
      return this.value;
    }
    
    /**
     * arguments are the lookup, the name and the expected MethodType; the linked target's type
     * must equal arguments[2] exactly. Errors pass through untouched and any other throwable is
     * wrapped in BootstrapMethodError, a LinkageError the wrappers can cache.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object site = bootstrap.invokeWithArguments(arguments);
        if (!(site instanceof CallSite))
          throw new ClassCastException(); 
        if (!((CallSite)site).getTarget().type().equals(arguments[2]))
          throw new WrongMethodTypeException(); 
        return site;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      } 
    }
    
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap
          .type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        return MethodHandles.identity((Class)arguments[2])
          .invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      } 
    }
    
    static LinkageError failure(ReflectiveOperationException exception) {
      // A cause that is already a LinkageError is returned as is; otherwise
      // IncompatibleClassChangeError is the default, replaced by IllegalAccessError,
      // NoSuchMethodError or NoSuchFieldError to match the exception type.
      if (exception.getCause() instanceof LinkageError)
        return (LinkageError)exception.getCause(); 
      LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
      if (exception instanceof IllegalAccessException)
        error = new IllegalAccessError(exception.getMessage()); 
      if (exception instanceof NoSuchMethodException)
        error = new NoSuchMethodError(exception.getMessage()); 
      if (exception instanceof NoSuchFieldException)
        error = new NoSuchFieldError(exception.getMessage()); 
      // The cause is the original cause when present, else the exception itself, so the lookup
      // failure stays visible.
      error.initCause((exception.getCause() != null) ? exception.getCause() : exception);
      return error;
    }
    
    /**
     * T is inferred as RuntimeException at the call sites, and the cast is erased, so the
     * throwable is rethrown as is; the declared return type only lets callers write throw before
     * the call.
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T)throwable;
    }
  }
}
