package net.galrevik.modules.forum.api.exception;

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

public class ApiErrorException extends Exception {

	private static String[] linkageDescriptors;
	public static final long serialVersionUID = 1L;

	static {
		initConstants();
		initStrings();
		initDescriptors();
	}

	public ApiErrorException(int code) {
		super(toStringSite((appendIntSite(appendStringSite(new StringBuilder(), decryptedStrings[constants[0]]), code))));
	}

	private static String decryptBlowfish(String obj, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(constants[3], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private static void initConstants() {
		constants = new int[7];
		constants[0] = 0;
		constants[1] = 1;
		constants[2] = "   ".length();
		constants[3] = 2;
		constants[4] = 4;
		constants[5] = 5;
		constants[6] = 8;
	}

	private static String decryptDes(String obj, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(constants[3], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private static int[] constants;

	// Resolves a method or field handle from one of the decrypted linkage descriptors.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
		try {
			String[] split = linkageDescriptors[Integer.parseInt(s)].split(decryptedStrings[constants[1]]);
			Class<?> classIn = Class.forName(split[constants[0]]);
			String name = split[constants[1]];
			MethodHandle methodHandle = null;
			int length = split[constants[2]].length();
			if (length <= constants[3]) {
				MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]], ApiErrorException.class.getClassLoader());
				if (length == constants[3]) {
					methodHandle = lookup.findVirtual(classIn, name, methodDesc);
				} else {
					methodHandle = lookup.findStatic(classIn, name, methodDesc);
				}
			} else {
				Class typeLookup = classConstants[Integer.parseInt(split[constants[3]])];
				if (length == constants[2]) {
					methodHandle = lookup.findGetter(classIn, name, typeLookup);
				} else if (length == constants[4]) {
					methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
				} else if (length == constants[5]) {
					methodHandle = lookup.findSetter(classIn, name, typeLookup);
				} else {
					methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
				}
			}
			return new ConstantCallSite(methodHandle);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	private static Class[] classConstants;

	private static String[] decryptedStrings;

	private static void initStrings() {
		decryptedStrings = new String[constants[5]];
		decryptedStrings[constants[0]] = decryptBlowfish("", "");
		decryptedStrings[constants[1]] = decryptDes("Y/o1/+URw4Q=", "TNzLR");
		decryptedStrings[constants[3]] = decryptBlowfish(
				"", "");
		decryptedStrings[constants[2]] = decryptBlowfish(
				"",
				"");
		decryptedStrings[constants[4]] = decryptDes(
				"JRdUd3fwEp+0wFvvTUuVGjSm9GNHeENA2tZz++xhX4ojSFDCk9g4/5mc1pA0qWTXCrYvbyKUtzbpv16m8utQdA==", "TYylj");
	}

	private static void initDescriptors() {
		linkageDescriptors = new String[constants[2]];
		linkageDescriptors[constants[1]] = decryptedStrings[constants[3]];
		linkageDescriptors[constants[0]] = decryptedStrings[constants[2]];
		linkageDescriptors[constants[3]] = decryptedStrings[constants[4]];
		classConstants = new Class[constants[0]];
	}

	private static String toStringSite(StringBuilder builder) {
		String target;
		CallSite callsite;

		Linkage L = Linkage.cells.get(0);
		if (L == null) {
			try {
				L = Linkage.keep(0, Linkage.site(bootstrapHandle(), (MethodHandles.lookup()), ("2"), (toStringType())),
						null);
			} catch (LinkageError e) {
				L = Linkage.keep(0, null, e);
			}
		}
		try {
			callsite = (CallSite) L.get();
			target = (String) (callsite.getTarget()).invokeExact(builder);
			return target;
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage L = Linkage.cells.get(1);
		if (L == null)
			try {
				L = Linkage.keep(1,
						(MethodHandles.lookup()).findStatic((ApiErrorException.class), ("bootstrap"), (bootstrapType())),
						null);
			} catch (ReflectiveOperationException e) {
				L = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				L = Linkage.keep(1, null, e);
			}
		return (MethodHandle) L.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] optypes;
		optypes = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, optypes);
	}

	private static MethodType toStringType() {
		Class<?>[] optypes;
		optypes = new Class[] { StringBuilder.class };
		return MethodType.methodType(String.class, optypes);
	}

	private static StringBuilder appendIntSite(StringBuilder builder, int value) {
		CallSite callsite;
		StringBuilder target;

		Linkage L = Linkage.cells.get(2);
		if (L == null) {
			try {
				L = Linkage.keep(2, Linkage.site(bootstrapHandle(), (MethodHandles.lookup()), ("1"), (appendIntType())),
						null);
			} catch (LinkageError e) {
				L = Linkage.keep(2, null, e);
			}
		}
		try {
			callsite = (CallSite) L.get();
			target = (StringBuilder) (callsite.getTarget()).invokeExact(builder, value);
			return target;
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType appendIntType() {
		Class<?>[] optypes;
		optypes = new Class[] { StringBuilder.class, Integer.TYPE };
		return MethodType.methodType(StringBuilder.class, optypes);
	}

	private static StringBuilder appendStringSite(StringBuilder builder, String value) {
		CallSite callsite;
		StringBuilder target;

		Linkage L = Linkage.cells.get(3);
		if (L == null) {
			try {
				L = Linkage.keep(3, Linkage.site(bootstrapHandle(), (MethodHandles.lookup()), ("0"), (appendStringType())),
						null);
			} catch (LinkageError e) {
				L = Linkage.keep(3, null, e);
			}
		}
		try {
			callsite = (CallSite) L.get();
			target = (StringBuilder) (callsite.getTarget()).invokeExact(builder, value);
			return target;
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType appendStringType() {
		Class<?>[] optypes;
		optypes = new Class[] { StringBuilder.class, String.class };
		return MethodType.methodType(StringBuilder.class, optypes);
	}

	/**
	 * Caches the call sites and method handles linked on first use.
	 */
	private static final class Linkage {
		final Object value;
		final LinkageError error;
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int i, Object value, LinkageError error) {
			cells.compareAndSet(i, null, new Linkage(value, error));
			return cells.get(i);
		}

		Object get() {
			if (error != null)
				throw error;
			else
				return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object ret = bootstrap.invokeWithArguments(arguments);
				if (!(ret instanceof CallSite))
					throw new ClassCastException();
				if (!((CallSite) ret).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return ret;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		static LinkageError failure(ReflectiveOperationException cause) {
			if (cause.getCause() instanceof LinkageError)
				return (LinkageError) cause.getCause();
			LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
			if (cause instanceof IllegalAccessException)
				error = new IllegalAccessError(cause.getMessage());
			if (cause instanceof NoSuchMethodException)
				error = new NoSuchMethodError(cause.getMessage());
			if (cause instanceof NoSuchFieldException)
				error = new NoSuchFieldError(cause.getMessage());
			error.initCause(cause.getCause() == null ? cause : cause.getCause());
			return error;
		}
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T) e;
		}
	}

}
