package net.galrevik.modules.punishment.bukkit.commands.ban;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Syntax;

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

import net.galrevik.modules.punishment.bukkit.actions.punishment.PunishmentCreateAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("tempban")
@CommandPermission("system.tempban")
public class TempBanCommand extends BaseCommand {
   private static String[] linkSpecs;
   private static int[] intConstants;
   private static Class[] linkTypes;
   private static String[] stringConstants;

   static {
      initIntConstants();
      initStringConstants();
      initLinkSpecs();
   }

   @HelpCommand
   @Description("Erhalte eine Hilfe")
   @Syntax("[Seite]")
   public static void onHelp(CommandHelp commandHelp) {
      invokeHelp(commandHelp);
   }

   private static String decryptDes(String value, String key) {
      try {
         SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(intConstants[3], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   private static String decryptBlowfish(String value, String key) {
      try {
         SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
         Cipher cipher = Cipher.getInstance("Blowfish");
         cipher.init(intConstants[3], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      }
      catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   private static void initStringConstants() {
      stringConstants = new String[intConstants[7]];
      TempBanCommand.stringConstants[intConstants[0]] = TempBanCommand.decryptBlowfish("1oyt+MXG5MQ=", "GfMnh");
      TempBanCommand.stringConstants[intConstants[1]] = TempBanCommand.decryptDes("", "");
      TempBanCommand.stringConstants[intConstants[3]] = TempBanCommand.decryptDes("", "");
      TempBanCommand.stringConstants[intConstants[2]] = TempBanCommand.decryptDes("", "");
      TempBanCommand.stringConstants[intConstants[4]] = TempBanCommand.decryptDes("", "");
      TempBanCommand.stringConstants[intConstants[5]] = TempBanCommand.decryptBlowfish("ln3z304s8xP+xKwg2QtmTtVzJowhmnXWFkb/hdLJUkvVByLzPHjf+wnsqZypHyzwR614yKYnf4k=", "eHKlh");
      TempBanCommand.stringConstants[intConstants[6]] = TempBanCommand.decryptDes("", "");
   }

   private static void initIntConstants() {
      intConstants = new int[9];
      TempBanCommand.intConstants[0] = (0xAB ^ 0xB3) & ~(0x89 ^ 0x91);
      TempBanCommand.intConstants[1] = " ".length();
      TempBanCommand.intConstants[2] = "   ".length();
      TempBanCommand.intConstants[3] = "  ".length();
      TempBanCommand.intConstants[4] = 69 + 15 - -34 + 58 ^ 139 + 67 - 88 + 62;
      TempBanCommand.intConstants[5] = (0xBC ^ 0x91) & ~(0x86 ^ 0xAE);
      TempBanCommand.intConstants[6] = 0x20 ^ 9 ^ (0xAA ^ 0x85);
      TempBanCommand.intConstants[7] = 0x5A ^ 0x79 ^ (0x90 ^ 0xB4);
      TempBanCommand.intConstants[8] = 0x97 ^ 0x9F;
   }

   private static void initLinkSpecs() {
      linkSpecs = new String[intConstants[6]];
      TempBanCommand.linkSpecs[intConstants[1]] = TempBanCommand.stringConstants[intConstants[1]];
      TempBanCommand.linkSpecs[intConstants[0]] = TempBanCommand.stringConstants[intConstants[3]];
      TempBanCommand.linkSpecs[intConstants[4]] = TempBanCommand.stringConstants[intConstants[2]];
      TempBanCommand.linkSpecs[intConstants[2]] = TempBanCommand.stringConstants[intConstants[4]];
      TempBanCommand.linkSpecs[intConstants[3]] = TempBanCommand.stringConstants[intConstants[5]];
      TempBanCommand.linkSpecs[intConstants[5]] = TempBanCommand.stringConstants[intConstants[6]];
      linkTypes = new Class[intConstants[1]];
      TempBanCommand.linkTypes[intConstants[0]] = PunishmentType.class;
   }

   // Resolves an encoded member spec (owner, name, kind, descriptor) into a constant call site
   private static CallSite bootstrapSite(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
      try {
         String[] parts = TempBanCommand.linkSpecs[Integer.parseInt(siteIndex)].split(stringConstants[intConstants[0]]);
         Class<?> owner = Class.forName(parts[intConstants[0]]);
         String name = parts[intConstants[1]];
         MethodHandle methodHandle = null;
         int kind = parts[intConstants[2]].length();
         if (kind <= intConstants[3]) {
            MethodType methodDesc = MethodType.fromMethodDescriptorString(parts[intConstants[3]], TempBanCommand.class.getClassLoader());
            if (kind == intConstants[3]) {
               methodHandle = lookup.findVirtual(owner, name, methodDesc);
            } else {
               methodHandle = lookup.findStatic(owner, name, methodDesc);
            }
         } else {
            Class fieldType = TempBanCommand.linkTypes[Integer.parseInt(parts[intConstants[3]])];
            if (kind == intConstants[2]) {
               methodHandle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == intConstants[4]) {
               methodHandle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == intConstants[5]) {
               methodHandle = lookup.findSetter(owner, name, fieldType);
            } else {
               methodHandle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }
         return new ConstantCallSite(methodHandle);
      }
      catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   @Default
   @Description("Ban einen Spieler temporär")
   @Syntax("<Spieler> <Zeit> <Grund>")
   @CommandCompletion("@displayedPlayers")
   public static void onTempBan(CommandSender commandSender, String targetName, String time, String reason) {
      APIPlayer apiPlayer = TempBanCommand.getApiPlayer(getCloudCore(), commandSender);
      PunishmentCreateAction punishmentCreateAction = new PunishmentCreateAction(apiPlayer, targetName, TempBanCommand.getPunishmentType(), reason, time);
      CloudBasedCore cloudBasedCore = getCloudCoreAgain();
      castClass(punishmentCreateAction);
      TempBanCommand.executeAction(cloudBasedCore, () -> punishmentCreateAction.perform());
   }

   private static void invokeHelp(CommandHelp commandHelp) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "5", helpType()), null);
         }
         catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         ((CallSite)linked.get()).getTarget().invokeExact(commandHelp);
      }
      catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TempBanCommand.class, "bootstrapSite", bootstrapType()), null);
         }
         catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         }
         catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType helpType() {
      Class[] parameters = new Class[]{CommandHelp.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static APIPlayer getApiPlayer(CloudBasedCore core, Object sender) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "1", apiPlayerType()), null);
         }
         catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
      }
      catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType apiPlayerType() {
      Class[] parameters = new Class[]{CloudBasedCore.class, Object.class};
      return MethodType.methodType(APIPlayer.class, parameters);
   }

   private static CloudBasedCore getCloudCore() {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "0", cloudCoreType()), null);
         }
         catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
      }
      catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType cloudCoreType() {
      Class[] parameters = new Class[]{};
      return MethodType.methodType(CloudBasedCore.class, parameters);
   }

   private static PunishmentType getPunishmentType() {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "2", punishmentTypeType()), null);
         }
         catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (PunishmentType)((CallSite)linked.get()).getTarget().invokeExact();
      }
      catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType punishmentTypeType() {
      Class[] parameters = new Class[]{};
      return MethodType.methodType(PunishmentType.class, parameters);
   }

   private static CloudBasedCore getCloudCoreAgain() {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "0", cloudCoreType()), null);
         }
         catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
      }
      catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static Class castClass(Object target) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "3", classType()), null);
         }
         catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (Class)((CallSite)linked.get()).getTarget().invokeExact(target);
      }
      catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType classType() {
      Class[] parameters = new Class[]{Object.class};
      return MethodType.methodType(Class.class, parameters);
   }

   private static void executeAction(CloudBasedCore core, Runnable task) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "4", actionType()), null);
         }
         catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         ((CallSite)linked.get()).getTarget().invokeExact(core, task);
      }
      catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType actionType() {
      Class[] parameters = new Class[]{CloudBasedCore.class, Runnable.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
            throw new BootstrapMethodError();
         }
         try {
            return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      // Rethrows any throwable without declaring it
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

}
