/*
 * Supplies a shop gadget whose interaction handler does nothing and whose item is built from a
 * material, the viewing player and a text entry. Static setup fills an index table, then a string
 * table produced by the decoding methods, then a descriptor and class table, in that order because
 * each step reads the tables filled before it. Each item-building helper links a call site on
 * first use through the bootstrap method, stores the outcome in its own Linkage cell and invokes
 * the target with exact types. A stored outcome, success or failure, is reused by every later call
 * on that cell.
 */
package net.galrevik.games.buildffa.shop.gadget.impl;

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

import net.galrevik.games.buildffa.BuildFFAPlayer;
import net.galrevik.games.buildffa.shop.gadget.Gadget;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class NoGadget extends Gadget {

    public NoGadget() {
        // The first string entry and the material from cell 6 are handed to the superclass; static
        // setup has already filled strTable before any constructor runs, since class
        // initialisation precedes instantiation.
        super(strTable[intTable[0]], defaultMaterial() , true, 0);
    }

    @Override
    public void onInteract(PlayerInteractEvent event) {
        //No Gadget
    }

    @Override
    public ItemStack getItemStack(BuildFFAPlayer buildFFAPlayer) {
        // Evaluated inside out: the material from cell 4 seeds a new ItemBuilder, the player is
        // converted through cell 5, attached through cell 3, the second string entry is applied
        // through cell 2, and cell 0 turns the builder into the ItemStack.
        return createItemStack(applyString(applyPlayer(new ItemBuilder(material()), toApiPlayer(buildFFAPlayer)), strTable[1]));
    }

    private static String[] strTable;
    private static int[] intTable;
    private static String[] descriptors;
    private static Class<?>[] classTable;

    static {
        // initInts must run first, because initStrings sizes and indexes strTable from intTable
        // and initBootstrapArgs reads both tables.
        initInts();
        initStrings();
        initBootstrapArgs();
    }

    private static void initBootstrapArgs() {
        // Five descriptor slots, filled from string entries 3 to 7 in a permuted order: slot 0
        // gets entry 3, slot 4 entry 4, slot 3 entry 5, slot 1 entry 6 and slot 2 entry 7.
        descriptors = new String[intTable[5]];
        descriptors[intTable[0]] = strTable[intTable[3]];
        descriptors[intTable[4]] = strTable[intTable[4]];
        descriptors[intTable[3]] = strTable[intTable[5]];
        descriptors[intTable[1]] = strTable[intTable[6]];
        descriptors[intTable[2]] = strTable[intTable[7]];
        // Holds the field types that field descriptors name by index; slot 0 is XMaterial.
        classTable = new Class[intTable[1]];
        classTable[intTable[0]] = XMaterial.class;
    }

    private static void initInts() {
        intTable = new int[9];
        // Both XOR groups reduce to 0x49; the second is XORed with -1, giving its complement, so
        // the AND yields 0.
        intTable[0] = (0x57 ^ 0x2F ^ (0x7A ^ 0x4B)) & (0xD7 ^ 0xA3 ^ (0xB3 ^ 0x8E) ^ -" ".length());
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = "   ".length();
        // 163 ^ 167 is 4, and the remaining entries likewise reduce to 5, 6, 7 and 8, so
        // intTable[i] holds i for every index 0 to 8.
        intTable[4] = (163 ^ 167);
        intTable[5] = (0x65 ^ 0x13 ^ (0x3E ^ 0x4D));
        intTable[6] = (0xBF ^ 0xB9);
        intTable[7] = (0x4F ^ 0x48);
        intTable[8] = (0x83 ^ 0x8B);
    }

    private static void initStrings() {
        // Eight entries; entry 2 serves as the separator that bootstrap splits descriptors on, and
        // entries 3 to 7 become the descriptors.
        strTable = new String[intTable[8]];
        strTable[intTable[0]] = decryptStringA("", "");
        strTable[intTable[1]] = decryptStringA("", "");
        strTable[intTable[2]] = decodeXor("", "");
        strTable[intTable[3]] = decryptStringA("", "");
        strTable[intTable[4]] = decryptStringA("", "");
        strTable[intTable[5]] = decryptStringDes("", "");
        strTable[intTable[6]] = decryptStringDes("", "");
        strTable[intTable[7]] = decryptStringA("", "");
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String decodeXor(String encoded, String key) {
        String original = encoded;
        encoded = new String(Base64.getDecoder().decode(original.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key index advances with each character and wraps through the modulo, so a key
        // shorter than the text repeats from its start.
        int keyIndex = intTable[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = intTable[0];
        while (index < length) {
            char c = chars[index];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptStringA(String encrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intTable[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Failures are printed and turn into a null table entry instead of aborting class
            // initialisation.
            return null;
        }
    }

    private static String decryptStringDes(String encrypted, String key) {
        try {
            // The digest is cut or padded to intTable[8], which is 8 bytes, the key length DES
            // expects.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from its descriptor entry: owner, member name, kind marker and type
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType)
			throws NoSuchMethodException, IllegalAccessException {
		try {
			// The descriptor is split on string entry 2 into owner class name, member name, a type
			// part and a kind marker whose length selects the handle kind.
			String[] parts = descriptors[Integer.parseInt(siteIndex)].split(strTable[intTable[2]]);
			Class<?> owner = Class.forName(parts[intTable[0]]);
			String name = parts[intTable[1]];
			Object handle = null;
			int kind = parts[intTable[3]].length();
			// Lengths 0 to 2 mean methods, with the type part read as a JVM method descriptor: 2
			// gives a virtual lookup and 0 or 1 a static one.
			if (kind <= intTable[2]) {
				MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intTable[2]],
						NoGadget.class.getClassLoader());
				if (kind == intTable[2]) {
					handle = lookup.findVirtual(owner, name, descriptor);
				} else {
					handle = lookup.findStatic(owner, name, descriptor);
				}
			} else {
				// For fields the type part is an index into classTable; marker length 3 is an
				// instance getter, 4 a static getter, 5 an instance setter and anything longer a
				// static setter.
				Class<?> fieldType = classTable[Integer.parseInt(parts[intTable[2]])];
				if (kind == intTable[3]) {
					handle = lookup.findGetter(owner, name, fieldType);
				} else if (kind == intTable[4]) {
					handle = lookup.findStaticGetter(owner, name, fieldType);
				} else if (kind == intTable[5]) {
					handle = lookup.findSetter(owner, name, fieldType);
				} else {
					handle = lookup.findStaticSetter(owner, name, fieldType);
				}
			}
			return new ConstantCallSite((MethodHandle) handle);
		} catch (Exception exception) {
			exception.printStackTrace();
			// A null result is rejected by Linkage.site, since null is not a CallSite, and
			// surfaces there as a BootstrapMethodError.
			return null;
		}
	}

	// Caches each linked call site (or its linkage error) once per cell
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// Only the first outcome stored in a cell survives; a thread that loses the race reads
			// back the winner's value, so all callers share one result.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			// A cached failure is rethrown on every later use, so a site that fails to link never
			// retries.
			if (this.error != null)
				throw this.error;
			return this.value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite))
					throw new ClassCastException();
				// arguments[2] is the requested MethodType; a target of any other type would break
				// the invokeExact calls, so it is refused here.
				if (!((CallSite) made).getTarget().type().equals(arguments[2]))
					throw new WrongMethodTypeException();
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				// Routing the bootstrap result through an identity handle for the class in
				// arguments[2] casts it to that type.
				return MethodHandles.identity((Class<?>) arguments[2])
						.invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException thrown) {
			// An existing LinkageError cause is reused; otherwise the reflective exception is
			// mapped to the matching error type, defaulting to IncompatibleClassChangeError.
			if (thrown.getCause() instanceof LinkageError)
				return (LinkageError) thrown.getCause();
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof IllegalAccessException)
				error = new IllegalAccessError(thrown.getMessage());
			if (thrown instanceof NoSuchMethodException)
				error = new NoSuchMethodError(thrown.getMessage());
			if (thrown instanceof NoSuchFieldException)
				error = new NoSuchFieldError(thrown.getMessage());
			error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			// The cast to the type parameter is erased, so any throwable, checked or not, leaves
			// unchanged while the declared return type lets callers write a throw statement.
			throw (T) thrown;
		}
	}

	private static ItemStack createItemStack(ItemBuilder itemBuilder) {
		// Cell 0 caches the call site that turns an ItemBuilder into an ItemStack.
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemStackType()),
                        null);
			} catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
			}
		}
		try {
			// invokeExact needs the cast and argument types to match itemStackType exactly, or it
			// fails with WrongMethodTypeException.
			return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Cell 1 holds the handle of the bootstrap method itself, not a call site, and every other
		// cell is linked through it.
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(NoGadget.class, "",
                        bootstrapType()), null);
			} catch (ReflectiveOperationException reflectiveOperationException) {
                // A failed reflective lookup is cached as a LinkageError so later calls rethrow it
                // without looking up again.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
			} catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
			}
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType itemStackType() {
		Class<?>[] parameters = new Class<?>[] { ItemBuilder.class };
		return MethodType.methodType(ItemStack.class, parameters);
	}

	private static ItemBuilder applyString(ItemBuilder itemBuilder, String text) {
		// Cell 2 caches the call site taking a builder and a string and returning a builder.
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyStringType()),
                        null);
			} catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
			}
		}
		try {
			return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder, text);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType applyStringType() {
		Class<?>[] parameters = new Class<?>[] { ItemBuilder.class, String.class };
		return MethodType.methodType(ItemBuilder.class, parameters);
	}

	private static ItemBuilder applyPlayer(ItemBuilder itemBuilder, IAPIPlayer apiPlayer) {
		// Cell 3 caches the call site taking a builder and an IAPIPlayer.
		Linkage linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyPlayerType()),
                        null);
			} catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
			}
		}
		try {
			return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder, apiPlayer);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType applyPlayerType() {
		Class<?>[] parameters = new Class<?>[] { ItemBuilder.class, IAPIPlayer.class };
		return MethodType.methodType(ItemBuilder.class, parameters);
	}

	private static XMaterial material() {
		// Cell 4 supplies the material for the item built in getItemStack.
		Linkage linkage = Linkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()),
                        null);
			} catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
			}
		}
		try {
			return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType materialType() {
		Class<?>[] parameters = new Class<?>[] {};
		return MethodType.methodType(XMaterial.class, parameters);
	}

	private static BukkitAPIPlayer toApiPlayer(BuildFFAPlayer buildFFAPlayer) {
		// Cell 5 caches the conversion from a BuildFFAPlayer to a BukkitAPIPlayer.
		Linkage linkage = Linkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType()),
                        null);
			} catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
			}
		}
		try {
			return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(buildFFAPlayer);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType toApiPlayerType() {
		Class<?>[] parameters = new Class<?>[] { BuildFFAPlayer.class };
		return MethodType.methodType(BukkitAPIPlayer.class, parameters);
	}

	private static XMaterial defaultMaterial() {
		// Cell 6 uses the same no-argument type as cell 4 but is linked and cached separately, and
		// supplies the material for the constructor.
		Linkage linkage = Linkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()),
                        null);
			} catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
			}
		}
		try {
			return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}
}
