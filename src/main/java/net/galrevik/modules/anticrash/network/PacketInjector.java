package net.galrevik.modules.anticrash.network;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.anticrash.AntiCrashModule;
import net.galrevik.modules.anticrash.AntiCrashPlayer;

import org.bukkit.entity.Player;

public abstract class PacketInjector {

	public PacketDecoder packetDecoder;
	public final Player player;
	public final AntiCrashPlayer crashPlayer;

	public PacketInjector(Player player) {
		this.player = player;
		this.crashPlayer = newCrashPlayer(crashModule(), uuidOf(player));
	}

	public abstract void injectListener(AntiCrashPlayer player);

	public abstract void uninjectListener();

	private static String[] strings;
	private static String[] linkSpecs;
	private static int[] ints;

	// Resolves the call site described by the link spec whose index is given as the name.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType)
			throws NoSuchMethodException, IllegalAccessException {
		CallSite result = null;
		try {
			String[] methods = linkSpecs[Integer.parseInt(name)].split(strings[ints[0]]);
			Class<?> clazz = Class.forName(methods[ints[0]]);
			String target = methods[ints[1]];
			MethodHandle handle = null;
			int mode = methods[ints[2]].length();
			if (mode <= ints[3]) {
				MethodType type = MethodType.fromMethodDescriptorString(methods[ints[3]],
						PacketInjector.class.getClassLoader());
				if (mode == ints[3]) {
					handle = lookup.findVirtual(clazz, target, type);
				} else {
					handle = lookup.findStatic(clazz, target, type);
				}
			} else {
				Class<?> type = classes[Integer.parseInt(methods[ints[3]])];
				if (mode == ints[2]) {
					handle = lookup.findGetter(clazz, target, type);
				} else if (mode == ints[4]) {
					handle = lookup.findStaticGetter(clazz, target, type);
				} else if (mode == ints[5]) {
					handle = lookup.findSetter(clazz, target, type);
				} else {
					handle = lookup.findStaticSetter(clazz, target, type);
				}
			}
			result = new ConstantCallSite(handle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public PacketDecoder getPacketDecoder() {
		return decoderOf(this);
	}

	public Player getPlayer() {
		return playerOf(this);
	}

	public AntiCrashPlayer getCrashPlayer() {
		return crashPlayerOf(this);
	}

	private static String decryptBlowfish(String string, String key) {
		String dcr = null;
		try {
			SecretKeySpec k = new SecretKeySpec(MessageDigest.getInstance("MD5")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher c = Cipher.getInstance("Blowfish");
			c.init(ints[3], k);
			dcr = new String(c.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dcr;
	}

	private static String decryptDes(String string, String key) {
		String dcr = null;
		try {
			SecretKeySpec k = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("MD5")
							.digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]),
					"DES");
			Cipher c = Cipher.getInstance("DES");
			c.init(ints[3], k);
			dcr = new String(c.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dcr;
	}

	private static void initStrings() {
		strings = new String[ints[7]];
		strings[ints[0]] = decryptDes("", "");
		strings[ints[1]] = decryptDes("",
				"");
		strings[ints[3]] = decryptDes(
				"",
				"");
		strings[ints[2]] = decryptDes(
				"",
				"");
		strings[ints[4]] = decryptBlowfish(
				"u5E7UsCE1rupPc7Q3wuWsQ/JSXSTzD1I7ctBfdqchs/xjympnCnpYwXlUqc2u77aLrkAfujNKY+qXz6P5GfpPbPsiRMwUb7A",
				"PKfWR");
		strings[ints[5]] = decryptDes("",
				"");
		strings[ints[6]] = decryptBlowfish(
				"+HcdHZPDziFFOBVGX8qmdWljyoAbRLnC4MkG1YLpyF6S3gTpHqxMlGDvYM5a6rSd28+ND6lQ6cPaDk9O4rYgXOwE/ecZ7PoprUiLplpkfYL9sRTLKfDnyOZ+qniPnCoFPKo0cGSXBDCeliY61iuq+oyNCsKRz2qwa0sOwgRK/Ls=",
				"BOFIN");
	}

	private static void initInts() {
		ints = new int[9];
		ints[0] = 0;
		ints[1] = 1;
		ints[2] = 3;
		ints[3] = 2;
		ints[4] = 4;
		ints[5] = 5;
		ints[6] = 6;
		ints[7] = 7;
		ints[8] = 8;
	}

	private static void initLinkSpecs() {
		linkSpecs = new String[ints[6]];
		linkSpecs[ints[5]] = strings[ints[1]];
		linkSpecs[ints[0]] = strings[ints[3]];
		linkSpecs[ints[4]] = strings[ints[2]];
		linkSpecs[ints[2]] = strings[ints[4]];
		linkSpecs[ints[1]] = strings[ints[5]];
		linkSpecs[ints[3]] = strings[ints[6]];
		classes = new Class[ints[2]];
		classes[ints[1]] = AntiCrashPlayer.class;
		classes[ints[3]] = PacketDecoder.class;
		classes[ints[0]] = Player.class;
	}

	private static Class[] classes;

	static {
		initInts();
		initStrings();
		initLinkSpecs();
	}

	private static final class Linkage {

		private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

		private final Object value;
		private final LinkageError error;

		private Linkage(Object args, LinkageError exception) {
			this.value = args;
			this.error = exception;
		}

		private static Linkage keep(int index, Object args, LinkageError exception) {
			cells.compareAndSet(index, null, new Linkage(args, exception));
			return cells.get(index);
		}

		private Object get() {
			if (this.error == null) {
				return this.value;
			}
			throw this.error;
		}

		private static LinkageError failure(ReflectiveOperationException exception) {
			if (exception.getCause() instanceof LinkageError) {
				return (LinkageError) exception.getCause();
			}
			LinkageError kept = new IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException) {
				kept = new IllegalAccessError(exception.getMessage());
			}
			if (exception instanceof NoSuchMethodException) {
				kept = new NoSuchMethodError(exception.getMessage());
			}
			if (exception instanceof NoSuchFieldException) {
				kept = new NoSuchFieldError(exception.getMessage());
			}
			kept.initCause(exception.getCause() == null ? exception : exception.getCause());
			return kept;
		}

		private static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object returned = bootstrap.invokeWithArguments(arguments);
				if (!(returned instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) returned).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return returned;
			} catch (Error e) {
				throw e;
			} catch (Throwable fail) {
				throw new BootstrapMethodError(fail);
			}
		}

		private static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable fail) {
				throw new BootstrapMethodError(fail);
			}
		}

		private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}

	private static AntiCrashPlayer newCrashPlayer(AntiCrashModule module, UUID uniqueId) {
		Linkage link = Linkage.cells.get(0);
		if (link == null) {
			try {
				link = Linkage.keep(0,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "2", createCrashPlayerType()),
						null);
			} catch (LinkageError failure) {
				link = Linkage.keep(0, null, failure);
			}
		}
		try {
			return (AntiCrashPlayer) ((CallSite) link.get()).getTarget().invokeExact(module, uniqueId);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage link = Linkage.cells.get(1);
		if (link == null) {
			try {
				link = Linkage.keep(1,
						MethodHandles.lookup().findStatic(PacketInjector.class, "bootstrap", bootstrapType()), null);
			} catch (ReflectiveOperationException failure) {
				link = Linkage.keep(1, null, Linkage.failure(failure));
			} catch (LinkageError failure) {
				link = Linkage.keep(1, null, failure);
			}
		}
		return (MethodHandle) link.get();
	}

	private static MethodType bootstrapType() {
		Class[] value = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, value);
	}

	private static MethodType createCrashPlayerType() {
		Class[] value = {AntiCrashModule.class, UUID.class};
		return MethodType.methodType(AntiCrashPlayer.class, value);
	}

	private static AntiCrashModule crashModule() {
		Linkage link = Linkage.cells.get(2);
		if (link == null) {
			try {
				link = Linkage.keep(2,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "0",
								crashModuleType()),
						null);
			} catch (LinkageError failure) {
				link = Linkage.keep(2, null, failure);
			}
		}
		try {
			return (AntiCrashModule) ((CallSite) link.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType crashModuleType() {
		Class[] value = {};
		return MethodType.methodType(AntiCrashModule.class, value);
	}

	private static UUID uuidOf(Player player) {
		Linkage link = Linkage.cells.get(3);
		if (link == null) {
			try {
				link = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "1", uuidOfType()), null);
			} catch (LinkageError failure) {
				link = Linkage.keep(3, null, failure);
			}
		}
		try {
			return (UUID) ((CallSite) link.get()).getTarget().invokeExact(player);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType uuidOfType() {
		Class[] value = {Player.class};
		return MethodType.methodType(UUID.class, value);
	}

	private static PacketDecoder decoderOf(PacketInjector injector) {
		Linkage link = Linkage.cells.get(4);
		if (link == null) {
			try {
				link = Linkage.keep(4,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "5", decoderOfType()), null);
			} catch (LinkageError failure) {
				link = Linkage.keep(4, null, failure);
			}
		}
		try {
			return (PacketDecoder) ((CallSite) link.get()).getTarget().invokeExact(injector);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType decoderOfType() {
		Class[] value = {PacketInjector.class};
		return MethodType.methodType(PacketDecoder.class, value);
	}

	private static Player playerOf(PacketInjector injector) {
		Linkage link = Linkage.cells.get(5);
		if (link == null) {
			try {
				link = Linkage.keep(5,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "3", playerOfType()), null);
			} catch (LinkageError failure) {
				link = Linkage.keep(5, null, failure);
			}
		}
		try {
			return (Player) ((CallSite) link.get()).getTarget().invokeExact(injector);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType playerOfType() {
		Class[] value = {PacketInjector.class};
		return MethodType.methodType(Player.class, value);
	}

	private static AntiCrashPlayer crashPlayerOf(PacketInjector injector) {
		Linkage link = Linkage.cells.get(6);
		if (link == null) {
			try {
				link = Linkage.keep(6,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "4", crashPlayerOfType()), null);
			} catch (LinkageError failure) {
				link = Linkage.keep(6, null, failure);
			}
		}
		try {
			return (AntiCrashPlayer) ((CallSite) link.get()).getTarget().invokeExact(injector);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType crashPlayerOfType() {
		Class[] value = {PacketInjector.class};
		return MethodType.methodType(AntiCrashPlayer.class, value);
	}

}
