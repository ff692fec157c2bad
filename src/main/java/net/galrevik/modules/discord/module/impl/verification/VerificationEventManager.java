/*
 * Handles incoming Discord messages for verification. It keeps only messages whose channel
 * ChannelType equals the value from getDefaultChannelType and whose channel name passes matches
 * against a settings value, then builds a VerificationAcceptRequestAction from the author and
 * message and hands its perform to runOnCore. Every outside call goes through a private static
 * helper that links a call site through bootstrap on first use, caches it or its LinkageError in a
 * numbered Linkage slot, and invokes it with invokeExact. bootstrap reads the strings table, which
 * the static initializer fills from decoded rawStrings.
 */
package net.galrevik.modules.discord.module.impl.verification;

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

import net.dv8tion.jda.api.entities.ChannelType;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageChannel;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.verification.discord.actions.VerificationAcceptRequestAction;
import net.galrevik.serverapi.CloudBasedCore;

public class VerificationEventManager extends EventHandler {

  @Override
  public boolean onMessageReceived(MessageReceivedEvent event) {
    // The channel comes from the event through slot 2, and its ChannelType comes through slot 0.
    // The != check compares JDA enum constants by identity.
    ChannelType channelType = getChannelType(getChannel(event));
    if (channelType != getDefaultChannelType()) return false;

    // getChannelOf uses slot 6, separate from getChannel's slot 2, so it may link to a different
    // target even though it has the same MethodType. Its channel name and the Object produced from
    // the module's settings feed the boolean matches call.
    if(!matches(getChannelName(getChannelOf(event)), getSettingsString(getSettings(getModule())))) return false;

    // action::perform is passed as a Runnable, so perform runs only when the linked target in slot
    // 14 invokes that Runnable, not on this line.
    IModuleAction action = new VerificationAcceptRequestAction(getAuthor(event), getMessage(event));
    CloudBasedCore core = getCore();
    runOnCore(core, action::perform);

    return true;
  }
  /**
   * Index table filled by initInts. decryptXor, bootstrap and the cipher helpers read positions in
   * it rather than literal numbers.
   */
  private static int[] ints;
  /**
   * Field types for the getter and setter entries that bootstrap resolves, chosen by parsed index.
   */
  private static Class[] classes;
  /**
   * Entries that bootstrap selects by parsing a call-site name as an integer. Each entry holds
   * class, member name, descriptor or classes index, and kind, joined by rawStrings[0].
   */
  private static String[] strings;
  /**
   * Decoded values. Index 0 is the separator bootstrap splits on, and indexes 1 to 13 are copied
   * into strings.
   */
  private static String[] rawStrings;

  static {
    // The order matters: the decoders and bootstrap read ints, and initStrings copies from
    // rawStrings, so each step needs the one before it.
    initInts();
    initRawStrings();
    initStrings();
  }

  /**
   * Returns the CloudBasedCore through slot 12, with no arguments and the type from siteType11.
   */
  private static CloudBasedCore getCore(){
    Linkage linkage = Linkage.get(12);
    // Only the first result stored in a slot survives. If another thread won the race, keep
    // returns that thread's Linkage, and a cached LinkageError is rethrown by get on every later
    // call.
    if(linkage == null) {
      try {
        linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
      } catch (LinkageError throwable){
        linkage = Linkage.keep(12, null, throwable);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      // invokeExact needs the cast and the empty argument list to match siteType11 exactly. Any
      // other static type would throw WrongMethodTypeException.
      return (CloudBasedCore) callSite.getTarget().invokeExact();
    }catch (Throwable throwable){
      // pass rethrows the caught Throwable unchanged, checked or not.
      throw Linkage.pass(throwable);
    }
  }
  // Base64-decodes the input, then XORs it character by character with the repeating key.
  private static String decryptXor(String str, String key) {
    str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder result = new StringBuilder();
    char[] keys = key.toCharArray();
    // The key position starts at ints[0], which is 0, and wraps. With a 3-char key, the fifth char
    // (i = 4) is XORed with keys[1].
    int i = ints[0];
    for (char ch : str.toCharArray()) {
      // XOR works on UTF-16 chars after the Base64 bytes are decoded as UTF-8, not on the raw
      // bytes.
      result.append((char) (ch ^ keys[i % keys.length]));
      ++i;
    }
    return String.valueOf(result);
  }
  // Resolves an encoded "class, name, kind, descriptor" entry from the strings table into a call site.
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
    try{
      // The name argument must be a decimal index into strings. A non-numeric name raises an
      // exception, which the catch below turns into a null return.
      String type = strings[Integer.parseInt(string)];
      // String.split treats the separator as a regular expression.
      String[] strs = type.split(rawStrings[ints[0]]);
      Class<?> clazz = Class.forName(strs[ints[0]]);
      String methodName = strs[ints[1]];
      MethodHandle methodHandle = null;
      // Because ints[2] is 3 and ints[3] is 2, the kind is the length of part 3 and part 2 holds
      // the descriptor or classes index. Length 2 selects findVirtual and lengths 0 or 1 select
      // findStatic. For fields, 3 gives a getter, 4 a static getter, 5 a setter, and any other
      // length a static setter.
      int methodType1 = strs[ints[2]].length();
      if(methodType1<=ints[3]) {
        // Types in the descriptor resolve through this class's loader.
        MethodType methodType2 = MethodType.fromMethodDescriptorString(strs[ints[3]], VerificationEventManager.class.getClassLoader());
        if(methodType1==ints[3]){
          methodHandle = lookup.findVirtual(clazz, methodName, methodType2);
        }else{
          methodHandle = lookup.findStatic(clazz, methodName, methodType2);
        }
      } else {
        // classes holds one element, so only index 0 resolves; any other index throws and leads to
        // the null return.
        Class fieldType = classes[Integer.parseInt(strs[ints[3]])];
        if(methodType1==ints[2]){
          methodHandle = lookup.findGetter(clazz, methodName, fieldType);
        }else if(methodType1 == ints[4]){
          methodHandle = lookup.findStaticGetter(clazz, methodName, fieldType);
        }else if(methodType1 == ints[5]){
          methodHandle = lookup.findSetter(clazz, methodName, fieldType);
        }else{
          methodHandle = lookup.findStaticSetter(clazz, methodName, fieldType);
        }
      }
      // A ConstantCallSite fixes the target, so the handle cached in a Linkage slot never changes.
      return new ConstantCallSite(methodHandle);
    } catch (Exception exception) {
      // On any failure the method returns null. Linkage.site then finds no CallSite, throws
      // ClassCastException, and wraps it in BootstrapMethodError, which the caller caches.
      exception.printStackTrace();
      return null;
    }
  }
  /**
   * The key text's digest bytes become the secret key. The input is Base64-decoded, decrypted with
   * mode ints[3] = 2 (Cipher.DECRYPT_MODE), and read as UTF-8. Any exception returns null.
   */
  private static String decryptWithKeyDigest(String str, String key){
    try {
      SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(ints[3], secretKeySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }
  /**
   * Fills 14 slots, each from one of the three decoders. A decoder that fails leaves null in its
   * slot.
   */
  private static void initRawStrings(){
    rawStrings = new String[14];
    rawStrings[0] = decryptWithKeyDigest("", "");
    rawStrings[1] = decryptDesWithKey("", "");
    rawStrings[2] = decryptXor("", "");
    rawStrings[3] = decryptWithKeyDigest("", "");
    rawStrings[4] = decryptXor("", "");
    rawStrings[5] = decryptXor("", "");
    rawStrings[6] = decryptXor("", "");
    rawStrings[7] = decryptDesWithKey("", "");
    rawStrings[8] = decryptXor("", "");
    rawStrings[9] = decryptDesWithKey("", "");
    rawStrings[10] = decryptDesWithKey("", "");
    rawStrings[11] = decryptWithKeyDigest("", "");
    rawStrings[12] = decryptDesWithKey("", "");
    rawStrings[13] = decryptXor("", "");
  }
  /**
   * Copies rawStrings 1 to 13 into strings 0 to 12 in a shuffled order, so a call-site name is not
   * the rawStrings index. For example, name "0" reads rawStrings[2]. rawStrings[0] is not copied.
   */
  private static void initStrings(){
    strings = new String[13];
    strings[12] = rawStrings[1];
    strings[0] = rawStrings[2];
    strings[1] = rawStrings[3];
    strings[5] = rawStrings[4];
    strings[7] = rawStrings[5];
    strings[9] = rawStrings[6];
    strings[11] = rawStrings[7];
    strings[3] = rawStrings[8];
    strings[10] = rawStrings[9];
    strings[8] = rawStrings[10];
    strings[6] = rawStrings[11];
    strings[2] = rawStrings[12];
    strings[4] = rawStrings[13];
    classes = new Class[1];
    classes[0] = ChannelType.class;
  }
  /**
   * The values are a rearrangement of 0 to 14, so ints[k] differs from k in several places, such
   * as ints[2] = 3 and ints[12] = 8.
   */
  private static void initInts(){
    ints = new int[15];
    ints[0] = 0;
    ints[1] = 1;
    ints[2] = 3;
    ints[3] = 2;
    ints[4] = 4;
    ints[5] = 5;
    ints[6] = 13;
    ints[7] = 12;
    ints[8] = 7;
    ints[9] = 9;
    ints[10] = 6;
    ints[11] = 11;
    ints[12] = 8;
    ints[13] = 10;
    ints[14] = 14;
  }
  
  /**
   * Arrays.copyOf cuts the digest to ints[12] = 8 bytes, the DES key length, before decrypting in
   * mode 2 (Cipher.DECRYPT_MODE).
   */
  private static String decryptDesWithKey(String str, String key){
    try {
      SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[12]), "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(ints[3], secretKeySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }
  /**
   * Slot 0 links a target typed (MessageChannel)ChannelType.
   */
  private static ChannelType getChannelType(MessageChannel channel){
    Linkage linkage = Linkage.get(0);
    if(linkage == null){
      try {
        linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
      } catch (LinkageError throwable){
        linkage = Linkage.keep(0, null, throwable);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (ChannelType) callSite.getTarget().invokeExact(channel);
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }
  /**
   * Slot 1 caches the handle to this class's static bootstrap method, which every helper needs
   * before it can link its own slot.
   */
  private static MethodHandle bootstrapHandle(){
    Linkage linkage = Linkage.get(1);
    if(linkage == null){
      try {
        linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(VerificationEventManager.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException throwable){
        // A ReflectiveOperationException is converted to a LinkageError so it can be stored and
        // rethrown like the other cached failures.
        linkage = Linkage.keep(1, null, Linkage.failure(throwable));
      } catch (LinkageError throwable){
        linkage = Linkage.keep(1, null, throwable);
      }
    }
    return (MethodHandle) linkage.get();
  }
  private static MethodType bootstrapType(){
    // Matches bootstrap's parameters, in the order Linkage.site passes them: lookup, name,
    // expected MethodType.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }
  private static MethodType siteType1(){
    Class<?>[] parameters = {MessageChannel.class};
    return MethodType.methodType(ChannelType.class, parameters);
  }
  private static MessageChannel getChannel(MessageReceivedEvent event){
    Linkage linkage = Linkage.get(2);
    if(linkage == null){
      try {
        linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
      } catch (LinkageError error){
        linkage = Linkage.keep(2, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (MessageChannel) callSite.getTarget().invokeExact(event);
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }
  /**
   * Shared by slots 2 and 6.
   */
  private static MethodType siteType2(){
    Class<?>[] parameters = {MessageReceivedEvent.class};
    return MethodType.methodType(MessageChannel.class, parameters);
  }
  private static ChannelType getDefaultChannelType(){
    Linkage linkage = Linkage.get(3);
    if(linkage == null){
      try {
        linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
      } catch (LinkageError error){
        linkage = Linkage.keep(3, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (ChannelType) callSite.getTarget().invokeExact();
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }
  private static MethodType siteType3(){
    Class<?>[] parameters = {};
    return MethodType.methodType(ChannelType.class, parameters);
  }
  private static boolean matches(String value, Object other){
    Linkage linkage = Linkage.get(4);
    if(linkage == null){
      try {
        linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
      } catch (LinkageError error){
        linkage = Linkage.keep(4, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      // Casting to primitive boolean keeps the call type equal to siteType4. A Boolean cast would
      // fail invokeExact.
      return (boolean) callSite.getTarget().invokeExact(value, other);
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }
  private static MethodType siteType4(){
    Class<?>[] parameters = {String.class, Object.class};
    return MethodType.methodType(boolean.class, parameters);
  }
  private static String getChannelName(MessageChannel channel){
    Linkage linkage = Linkage.get(5);
    if(linkage == null){
      try {
        linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
      } catch (LinkageError error){
        linkage = Linkage.keep(5, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (String) callSite.getTarget().invokeExact(channel);
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }
  private static MethodType siteType5(){
    Class<?>[] parameters = {MessageChannel.class};
    return MethodType.methodType(String.class, parameters);
  }
  private static MessageChannel getChannelOf(MessageReceivedEvent event){
    Linkage linkage = Linkage.get(6);
    if(linkage == null){
      try {
        linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
      } catch (LinkageError error){
        linkage = Linkage.keep(6, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (MessageChannel) callSite.getTarget().invokeExact(event);
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }
  private static String getSettingsString(VerificationSettings settings){
    Linkage linkage = Linkage.get(7);
    if(linkage == null){
      try {
        linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
      } catch (LinkageError error){
        linkage = Linkage.keep(7, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      // Slot 7 takes a VerificationSettings, which is the result of getSettings via slot 8.
      return (String) callSite.getTarget().invokeExact(settings);
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }
  private static MethodType siteType6(){
    Class<?>[] parameters = {VerificationSettings.class};
    return MethodType.methodType(String.class, parameters);
  }
  private static VerificationSettings getSettings(VerificationModule module){
    Linkage linkage = Linkage.get(8);
    if(linkage == null){
      try {
        linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
      } catch (LinkageError error){
        linkage = Linkage.keep(8, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (VerificationSettings) callSite.getTarget().invokeExact(module);
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }
  private static MethodType siteType7(){
    Class<?>[] parameters = {VerificationModule.class};
    return MethodType.methodType(VerificationSettings.class, parameters);
  }
  /**
   * Slot 9 takes no arguments and yields the VerificationModule that getSettings reads.
   */
  private static VerificationModule getModule(){
    Linkage linkage = Linkage.get(9);
    if(linkage == null){
      try {
        linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
      } catch (LinkageError error){
        linkage = Linkage.keep(9, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (VerificationModule) callSite.getTarget().invokeExact();
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }
  private static MethodType siteType8(){
    Class<?>[] parameters = {};
    return MethodType.methodType(VerificationModule.class, parameters);
  }
  /**
   * Slot 10 gives the User passed to the action. Slot 11, in getMessage, gives the Message.
   */
  private static User getAuthor(MessageReceivedEvent event){
    Linkage linkage = Linkage.get(10);
    if(linkage == null){
      try {
        linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
      } catch (LinkageError error){
        linkage = Linkage.keep(10, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (User) callSite.getTarget().invokeExact(event);
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }
  private static MethodType siteType9(){
    Class<?>[] parameters = {MessageReceivedEvent.class};
    return MethodType.methodType(User.class, parameters);
  }
  private static Message getMessage(MessageReceivedEvent event){
    Linkage linkage = Linkage.get(11);
    if(linkage == null){
      try {
        linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
      } catch (LinkageError error){
        linkage = Linkage.keep(11, null, error);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      return (Message) callSite.getTarget().invokeExact(event);
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }
  private static MethodType siteType10(){
    Class<?>[] parameters = {MessageReceivedEvent.class};
    return MethodType.methodType(Message.class, parameters);
  }

  private static MethodType siteType11(){
    Class<?>[] parameters = new Class[0];
    return MethodType.methodType(CloudBasedCore.class, parameters);
  }

  private static MethodType siteType13(){
    // Void.TYPE makes the target return void, so runOnCore's invokeExact has no result cast.
    return MethodType.methodType(Void.TYPE, CloudBasedCore.class, Runnable.class);
  }

  private static void runOnCore(CloudBasedCore core, Runnable task){
    Linkage linkage = Linkage.get(14);
    if(linkage == null){
      try {
        linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
      } catch (LinkageError throwable){
        linkage = Linkage.keep(14, null, throwable);
      }
    }
    try {
      CallSite callSite = (CallSite) linkage.get();
      // The call has no cast and no assignment, which keeps the call type (CloudBasedCore,
      // Runnable)void.
      callSite.getTarget().invokeExact(core, task);
    } catch (Throwable throwable){
      throw Linkage.pass(throwable);
    }
  }

  // Caches each linked call site (or the error raised while linking it) by slot index.
  private static final class Linkage{
    /**
     * value holds a CallSite or MethodHandle and error holds a LinkageError. Every keep call in
     * this class passes exactly one of them as non-null.
     */
    final Object value;
    final LinkageError error;
    /**
     * 15 slots cover indexes 0 to 14.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    static Linkage get(int cell){
      return cells.get(cell);
    }
    static Linkage keep(int cell, Object value, LinkageError error){
      // compareAndSet installs only into an empty slot. Concurrent callers therefore all receive
      // the same stored Linkage, and a slot is never overwritten.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
    /**
     * Throws the stored error on every call, so a slot that failed once keeps failing.
     */
    Object get(){
      if(this.error != null){
        throw this.error;
      }
      return this.value;
    }

    static Object constant(MethodHandle bootstrap, Object... arguments){
      try {
        // "  ".length() is 2, so the bootstrap must take at least two parameters, the first being
        // Lookup.
        if(bootstrap.type().parameterCount() < "  ".length() || bootstrap.type().parameterType(0)!= MethodHandles.Lookup.class){
          throw new BootstrapMethodError();
        }
        // The bootstrap result passes through an identity handle typed by arguments[2], which
        // converts it to that class or fails.
        return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error){
        throw error;
      } catch (Throwable thrown){
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object site(MethodHandle bootstrap, Object... arguments){
      try {
        // The arguments go in the order (lookup, name, MethodType), matching bootstrapType.
        Object made = bootstrap.invokeWithArguments(arguments);
        if(!(made instanceof CallSite)){
          throw new ClassCastException();
        }
        // The linked target's type must equal the requested MethodType. A mismatch would otherwise
        // surface later as a failure in invokeExact.
        if(!((CallSite)made).getTarget().type().equals(arguments[2])){
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error){
        throw error;
      } catch (Throwable thrown){
        throw new BootstrapMethodError(thrown);
      }
    }
    static LinkageError failure(ReflectiveOperationException thrown){
      // Maps the exception to the matching LinkageError subtype. Later checks override earlier
      // ones, and the fallback is IncompatibleClassChangeError. The original exception, or its
      // cause when one exists, becomes the cause.
      if(thrown.getCause() instanceof LinkageError){
        return (LinkageError)thrown.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if(thrown instanceof IllegalAccessException){
        error = new IllegalAccessError(thrown.getMessage());
      }
      if(thrown instanceof NoSuchMethodException){
        error = new NoSuchMethodError(thrown.getMessage());
      }
      if(thrown instanceof NoSuchFieldException){
        error = new NoSuchFieldError(thrown.getMessage());
      }
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }
    /**
     * Under erasure the cast to T is unchecked, so any Throwable is rethrown without being
     * declared. The method never returns normally; its return type only lets callers write throw.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T)thrown;
    }
  }
}
