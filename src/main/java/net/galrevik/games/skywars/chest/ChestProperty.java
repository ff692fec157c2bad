/*
 * Holds four mutable ints and a final limit computed at construction, but every read, write and
 * calculation goes through a private static "site" method instead of touching fields directly.
 * Each site owns one slot in Linkage.cells. On first use it fetches the bootstrap handle cached in
 * slot 1, calls it with this class's lookup and the site's exact method type, and stores the call
 * site or the resulting linkage error; later calls reuse that stored entry. The static initializer
 * must fill constants, then encoded, then bootstrapArgs, because each step indexes arrays built by
 * the one before.
 */
package net.galrevik.games.skywars.chest;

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
 * Instances are plain holders; all shared state is static: the decoded tables and the linkage
 * cells, which every instance and thread reuses.
 */
public class ChestProperty {

    /**
     * Public mutable fields. The accessors below reach values only through their linked targets,
     * never through these names.
     */
    public int current;
    public int min;
    public int max;
    public int percent;

    /**
     * Runs four (instance, int) sites in a fixed order, then the two-int site whose result becomes
     * limit. The first site receives constants[0] rather than a parameter. Because each site links
     * on first use, the first construction in a JVM bears the bootstrap cost, and any linkage
     * failure surfaces here as an Error rather than an exception.
     */
    public ChestProperty(int min, int max, int percent) {
        constructorSite0(this, constants[0]);
        constructorSite1(this, min);
        constructorSite2(this, max);
        constructorSite3(this, percent);
        limit = constructorSite4(min, max);
    }

    public int getMax() {
        return getMaxSite(this);
    }

    public int getMin() {
        return getMinSite(this);
    }

    public void setMin(int min) {
        setMinSite(this, min);
    }

    public void setMax(int max)
    {
        setMaxSite(this, max);
    }

    public int getCurrent() {
        return getCurrentSite(this);
    }

    public void setCurrent(int current) {
        setCurrentSite(this, current);
    }

    /**
     * Reads one int through limitInnerSite and adds constants[1], the length of a one-space string
     * and so 1. It writes the sum back through limitOuterSite, e.g. 4 is read and 5 written. The
     * addition wraps on overflow, so Integer.MAX_VALUE becomes Integer.MIN_VALUE; the final limit
     * field cannot change here.
     */
    public void limit() {
        limitOuterSite(this, limitInnerSite(this) + constants[1]);
    }

    public int getPercent() {
        return getPercentSite(this);
    }

    public void setPercent(int percent) {
        setPercentSite(this, percent);
    }

    /**
     * Feeds constants[0] and one int read into an (int, int) -> int target, then returns true when
     * that result is less than or equal to a second int read. The two reads happen in separate
     * calls, so a concurrent writer can change values between them.
     */
    public boolean isActive() {
        return isActiveOuterSite(constants[0], isActiveInnerSite(this)) <= isActiveRightSite(this);
    }

    /**
     * Assigned once, in the constructor, from min and max through constructorSite4. The language
     * forbids reassigning it later, so setMin and setMax leave it as first computed.
     */
    public final int limit;

    public int getLimit() {
        return getLimitSite(this);
    }

    /**
     * True when the first read is greater than or equal to the second; equal values count as
     * reached, e.g. 5 and 5 gives true.
     */
    public boolean isReached() {
        return isReachedLeftSite(this) >= isReachedRightSite(this);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The result comes from the linked ChestProperty -> ChestProperty target, not from
        // Object.clone. Any Throwable that target raises passes out unchanged through
        // Linkage.pass.
        return cloneSite(this);
    }

    /**
     * The three reads are evaluated left to right and passed as min, max and percent to the
     * constructor. The copy therefore gets a freshly computed limit, and its first constructor
     * site runs with constants[0] again rather than copying the source object's value.
     */
    public ChestProperty clone_2() {
        return new ChestProperty(copySite0(this), copySite1(this), copySite2(this));
    }
    /**
     * Hashes the key with the digest algorithm named here and uses the digest bytes as the key for
     * the named cipher. It then decrypts the Base64-decoded input and reads the plaintext as
     * UTF-8. Any exception, including bad Base64, a missing algorithm or bad padding, is printed
     * and the method returns null.
     */
    private static String decryptDigest(String encoded, String key) {
        try{
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] digestedKey = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(digestedKey, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as decryptDigest, but the cipher is DES with the provider's default mode and
     * padding.
     */
    private static String decryptDes(String encoded, String key) {
        try{
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] digestedKey = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            // DES keys are 8 bytes, so only the first 8 digest bytes are kept; Arrays.copyOf
            // truncates longer digests and would pad shorter ones with zeros.
            digestedKey = Arrays.copyOf(digestedKey, 8);
            SecretKeySpec secretKey = new SecretKeySpec(digestedKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, reads it as UTF-8, and XORs each character with the key character
     * at the same position modulo the key length. For example, with a 3-character key, the
     * character at index 4 uses key character 1. This method has no catch, so decoding errors
     * propagate to the caller.
     */
    private static String decryptXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        int index = 0;
        for (char c : decoded.toCharArray()) {
            output.append((char) (c ^ key.toCharArray()[index % key.toCharArray().length]));
            index++;
        }
        return String.valueOf(output);
    }

    /**
     * Small ints used as array indices and as kind codes in bootstrap. Every other initializer
     * reads them, so they must be filled first.
     */
    private static int[] constants;

    /**
     * Decoded strings, placed at slots chosen by constants. Slot constants[0] doubles as the
     * separator that bootstrap splits descriptors on.
     */
    private static String[] encoded;

    /**
     * Field types for the getter and setter branches of bootstrap, selected by an index parsed
     * from the descriptor.
     */
    private static Class<?>[] classConstants;

    // Resolves a call site from a descriptor of class, member name, access kind and type.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String identifier, MethodType type) throws IllegalAccessException, NoSuchMethodException {
    	// Every failure inside is caught and printed, and null is returned. Linkage.link then
    	// rejects the non-CallSite result and turns it into a BootstrapMethodError.
    	try {
	    	// The name the site was linked with is parsed as an int index into bootstrapArgs.
	    	// String.split treats the separator as a regular expression, so characters such as '.'
	    	// or '|' in it act as pattern syntax.
	    	String[] decoded = bootstrapArgs[Integer.parseInt(identifier)].split(encoded[constants[0]]);
	    	// The first part names the owning class; Class.forName loads and initializes it with
	    	// this class's loader.
	    	Class<?> callerClass = Class.forName(decoded[constants[0]]);
	    	String methodName = decoded[constants[1]];
	    	MethodHandle handle = null;
	    	// The access kind is encoded only in the length of the third part, not in its
	    	// characters. Lengths above constants[3] select a field accessor; other lengths select
	    	// a method.
	    	int type_1 = decoded[constants[2]].length();
	    	
	    	if(type_1 > constants[3]) {
	    		// For field kinds, the part at constants[3] holds a number that selects the field
	    		// type from classConstants.
	    		Class<?> t = classConstants[Integer.parseInt(decoded[constants[3]])];
	    		// A length equal to constants[2] (three, the length of a three-space string)
	    		// selects an instance getter, whose handle takes the receiver and returns the
	    		// field value.
	    		if(type_1 == constants[2]) {
	    			handle = caller.findGetter(callerClass, methodName, t);
	    		} else if(type_1 == constants[4]) {
	    			handle = caller.findStaticGetter(callerClass, methodName, t);
	    		} else if(type_1 == constants[5]) {
	    			handle = caller.findSetter(callerClass, methodName, t);
	    		} else {
	    			// Any field-kind length not matched above falls through to a static setter.
	    			handle = caller.findStaticSetter(callerClass, methodName, t);
	    		}
	    	} else {
	    		// For method kinds, the same part is a JVM method descriptor, resolved with this
	    		// class's loader so referenced types come from the same class loader.
	    		MethodType methodType = MethodType.fromMethodDescriptorString(decoded[constants[3]], ChestProperty.class.getClassLoader());
	    		
	    		// A length exactly equal to constants[3] selects a virtual method, whose handle
	    		// takes the receiver as an extra first parameter. Shorter lengths select a static
	    		// method with the descriptor's parameters as given.
	    		if(type_1 == constants[3]) {
	    			handle = caller.findVirtual(callerClass, methodName, methodType);
	    		} else {
	    			handle = caller.findStatic(callerClass, methodName, methodType);
	    		}
	    	}
	    	
	    	// A ConstantCallSite fixes the target permanently, which matches how the sites cache
	    	// each call site for the life of the JVM.
	    	return new ConstantCallSite(handle);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }

    /**
     * Descriptor strings, one per linkage name. Each holds class, member name, kind and type parts
     * joined by the separator in encoded.
     */
    private static String[] bootstrapArgs;

    static {
        // The order matters: initEncoded indexes with constants, and initBootstrapArgs copies from
        // encoded.
        initConstants();
        initEncoded();
        initBootstrapArgs();
    }

    /**
     * Fills 13 ints from constant expressions. They serve only as indices and comparison codes
     * elsewhere.
     */
    private static void initConstants() {
        constants = new int[13];
        constants[0] = ( (0x6E ^ 0x3A) & ~(0x69 ^ 0x3D));
        constants[1] = ( " ".length());
        constants[2] = ( "   ".length());
        constants[3] = ( (10 ^ 0x8));
        constants[4] = ( (8 ^ 0xC));
        constants[5] = ( (0x9A ^ 0x9F));
        constants[6] = ( (((0x6A ^ 0x70) ^ (0x41 ^ 0x50)) ));
        constants[7] = ( ((0x3 ^ 0xA)));
        constants[8] = ( ((0x43 ^ 0x44)));
        constants[9] = ( (0x9A ^ 0x92));
        constants[10] = ( ((0x8F ^ 0x89) ));
        constants[11] = ( (120 + 1 - 100 + 159 ^ 40 + 95 - 67 + 122) );
        constants[12] = ( ((0x7E ^ 0x3) ^ ((0x2C ^ 0x5D))) );
    }

    // Each site links its call site lazily in its own cell and then invokes it.
    private static int limitInnerSite(ChestProperty instance) {
    	// Slot 2 belongs to this site; slot 1 is reserved for the bootstrap handle itself.
    	Linkage linkage = Linkage.cells.get(2);
    	if(linkage == null) {
    		try {
    			// Throws the cached LinkageError if the bootstrap method could not be found
    			// earlier.
    			MethodHandle handle = bootstrapHandle();

		        // Link checks that the returned target's type equals intFromSelfType exactly: it
		        // takes the instance and returns an int. Any other shape fails here with a
		        // BootstrapMethodError.
		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			// Keep uses compareAndSet. If two threads link at once, the first stored entry
    			// wins, and both threads then use that same call site.
    			linkage = Linkage.keep(2, callSite, null);
    		} catch(LinkageError linkageError) {
    			// The error is cached, so every later call rethrows this same error from
    			// linkage.get() without retrying the bootstrap.
    			linkage = Linkage.keep(2, null, linkageError);
    		}
    	}
    	try {
			// invokeExact requires the (int) cast and the argument types to match the target type
			// exactly; a mismatch would throw WrongMethodTypeException.
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			// Pass rethrows any Throwable, checked or not, unchanged and without wrapping.
			throw Linkage.pass(throwable);
		}
    }

    private static void limitOuterSite(ChestProperty instance, int value) {
    	// Slot 0, with the (instance, int) -> void shape used by every write site in this class.
    	Linkage linkage = Linkage.cells.get(0);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", voidIntType());	        

    			linkage = Linkage.keep(0, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(0, null, linkageError);
    		}
    	}
    	try {
			((CallSite) linkage.get()).getTarget().invokeExact(instance, value);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    /**
     * Builds an array of size constants[12] and fills slots chosen by constants, each through one
     * of the three decoders. A decoder that returns null leaves null in its slot, which later
     * lookups would receive.
     */
    private static void initEncoded() {
        encoded = new String[constants[12]];
        encoded[constants[0]] = decryptDigest("", "");
        encoded[constants[1]] = decryptXor("", "");
        encoded[constants[3]] = decryptDigest("", "");
        encoded[constants[2]] = decryptXor("", "");
        encoded[constants[4]] = decryptDigest("", "");
        encoded[constants[5]] = decryptDigest("", "");
        encoded[constants[10]] = decryptDigest("", "");
        encoded[constants[8]] = decryptDes("", "");
        encoded[constants[9]] = decryptXor("", "");
        encoded[constants[7]] = decryptDes("", "");
        encoded[constants[11]] = decryptDes("", "");
        encoded[constants[6]] = decryptDigest("", "");
    }

    private static void setCurrentSite(ChestProperty instance, int newCurrent) {
    	// Slot 3. Same link-once pattern; the new value is passed straight to the linked target
    	// without any range check.
    	Linkage linkage = Linkage.cells.get(3);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", voidIntType());	        

    			linkage = Linkage.keep(3, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(3, null, linkageError);
    		}
    	}
    	try {
			((CallSite) linkage.get()).getTarget().invokeExact(instance, newCurrent);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int getPercentSite(ChestProperty instance) {
    	// Slots 4, 5 and 6 follow the same read pattern, each with its own cached call site.
    	Linkage linkage = Linkage.cells.get(4);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(4, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(4, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int getCurrentSite(ChestProperty instance) {
    	Linkage linkage = Linkage.cells.get(5);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(5, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(5, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int getMinSite(ChestProperty instance) {
    	Linkage linkage = Linkage.cells.get(6);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(6, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(6, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static void setMinSite(ChestProperty instance, int min) {
    	// Slot 7. The limit computed at construction stays unchanged after this write.
    	Linkage linkage = Linkage.cells.get(7);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", voidIntType());	        

    			linkage = Linkage.keep(7, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(7, null, linkageError);
    		}
    	}
    	try {
			((CallSite) linkage.get()).getTarget().invokeExact(instance, min);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static void constructorSite0(ChestProperty instance, int value) {
    	// Slot 8. The constructor calls this site first, with constants[0] as the value.
    	Linkage linkage = Linkage.cells.get(8);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", voidIntType());	        

    			linkage = Linkage.keep(8, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(8, null, linkageError);
    		}
    	}
    	try {
			((CallSite) linkage.get()).getTarget().invokeExact(instance, value);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static void constructorSite1(ChestProperty instance, int min) {
    	Linkage linkage = Linkage.cells.get(9);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", voidIntType());	        

    			linkage = Linkage.keep(9, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(9, null, linkageError);
    		}
    	}
    	try {
			((CallSite) linkage.get()).getTarget().invokeExact(instance, min);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static void constructorSite2(ChestProperty instance, int max) {
    	Linkage linkage = Linkage.cells.get(10);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", voidIntType());	        

    			linkage = Linkage.keep(10, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(10, null, linkageError);
    		}
    	}
    	try {
			((CallSite) linkage.get()).getTarget().invokeExact(instance, max);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static void constructorSite3(ChestProperty instance, int percent) {
    	Linkage linkage = Linkage.cells.get(11);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", voidIntType());	        

    			linkage = Linkage.keep(11, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(11, null, linkageError);
    		}
    	}
    	try {
			((CallSite) linkage.get()).getTarget().invokeExact(instance, percent);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int constructorSite4(int min, int max) {
    	// Slot 12. The type (int, int) -> int has no receiver. Only the static-method branch of
    	// bootstrap can produce it, because field accessors take at most one value, and virtual
    	// handles add a class-typed receiver.
    	Linkage linkage = Linkage.cells.get(12);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intIntToIntType());	        

    			linkage = Linkage.keep(12, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(12, null, linkageError);
    		}
    	}
    	try {
			// The int returned here becomes the final limit field, so a throw from this call
			// aborts construction.
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(min, max);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static void setPercentSite(ChestProperty instance, int percent) {
    	Linkage linkage = Linkage.cells.get(13);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", voidIntType());	        

    			linkage = Linkage.keep(13, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(13, null, linkageError);
    		}
    	}
    	try {
			((CallSite) linkage.get()).getTarget().invokeExact(instance, percent);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static void setMaxSite(ChestProperty instance, int max) {
    	Linkage linkage = Linkage.cells.get(14);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", voidIntType());	        

    			linkage = Linkage.keep(14, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(14, null, linkageError);
    		}
    	}
    	try {
			((CallSite) linkage.get()).getTarget().invokeExact(instance, max);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int isActiveOuterSite(int first, int second) {
    	// Slot 15. Like constructorSite4, this site has no receiver, so its target must be a
    	// static method.
    	Linkage linkage = Linkage.cells.get(15);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intIntToIntType());	        

    			linkage = Linkage.keep(15, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(15, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int isActiveInnerSite(ChestProperty instance) {
    	// Slots 16 and 17 supply the two sides that isActive compares.
    	Linkage linkage = Linkage.cells.get(16);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(16, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(16, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int isActiveRightSite(ChestProperty instance) {
    	Linkage linkage = Linkage.cells.get(17);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(17, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(17, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int getLimitSite(ChestProperty instance) {
    	// Slot 18. Reads through a linked target; getLimit does not read the final field directly.
    	Linkage linkage = Linkage.cells.get(18);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(18, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(18, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int isReachedLeftSite(ChestProperty instance) {
    	// Slots 19 and 20 supply the left and right sides of the isReached comparison.
    	Linkage linkage = Linkage.cells.get(19);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(19, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(19, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int isReachedRightSite(ChestProperty instance) {
    	Linkage linkage = Linkage.cells.get(20);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(20, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(20, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int getMaxSite(ChestProperty instance) {
    	Linkage linkage = Linkage.cells.get(21);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(21, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(21, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static ChestProperty cloneSite(ChestProperty instance) {
    	// Slot 22. Its ChestProperty -> ChestProperty shape fits either a virtual method with no
    	// arguments or a static method taking one instance.
    	Linkage linkage = Linkage.cells.get(22);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", selfType());	        

    			linkage = Linkage.keep(22, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(22, null, linkageError);
    		}
    	}
    	try {
			return (ChestProperty) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int copySite0(ChestProperty instance) {
    	// Slots 23, 24 and 25 supply, in order, the min, max and percent arguments for clone_2.
    	Linkage linkage = Linkage.cells.get(23);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(23, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(23, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int copySite1(ChestProperty instance) {
    	Linkage linkage = Linkage.cells.get(24);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(24, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(24, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    private static int copySite2(ChestProperty instance) {
    	Linkage linkage = Linkage.cells.get(25);
    	if(linkage == null) {
    		try {
    			MethodHandle handle = bootstrapHandle();

		        CallSite callSite = (CallSite) Linkage.link(handle, MethodHandles.lookup(), "", intFromSelfType());	        

    			linkage = Linkage.keep(25, callSite, null);
    		} catch(LinkageError linkageError) {
    			linkage = Linkage.keep(25, null, linkageError);
    		}
    	}
    	try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
    }

    /**
     * An immutable pair holding either a linked value or the error from linking it, never replaced
     * once stored in its slot.
     */
    private static final class Linkage {
        /**
         * 26 slots, indices 0 through 25, one per site plus slot 1 for the bootstrap handle;
         * shared by all threads.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(26);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // Installs a new entry only while the slot is still null. Reading the slot back
            // returns the winner even when another thread stored first.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the same stored error on every call, so a failed slot fails consistently and is
         * never relinked.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2] exactly. Errors pass through as they are; any other Throwable,
         * including the ClassCastException and WrongMethodTypeException raised here, is wrapped in
         * BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                CallSite callSite = (CallSite) result;
                if (!callSite.getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first. It then
         * passes the result through an identity handle for the class in args[2], which casts or
         * converts it to that type.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2])
                    .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

	/**
	 * Turns a reflective failure into the matching LinkageError. A cause that is already a
	 * LinkageError is returned as it is. Otherwise IllegalAccessException, NoSuchMethodException
	 * and NoSuchFieldException map to their Error counterparts, and anything else becomes
	 * IncompatibleClassChangeError, with the original cause attached.
	 */
	static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                result = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                result = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                result = new NoSuchFieldError(e.getMessage());
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

	/**
	 * Slot 1 caches the handle to this class's static bootstrap, looked up with bootstrapType.
	 * Reflective failures are stored as LinkageErrors via failure, so every site sees the same
	 * error afterwards.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linkage = Linkage.cells.get(1);
	    if (linkage == null) {
	    	try {
	      		linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ChestProperty.class,
	        	"", bootstrapType()), null);
	    	} catch (ReflectiveOperationException e) {
	      		linkage = Linkage.keep(1, null, Linkage.failure(e));
	      		
	    	} catch (LinkageError ex) {
	      		linkage = Linkage.keep(1, null, ex);
	    	} 
	    }
	    return (MethodHandle) linkage.get();
	}

	/**
	 * (Lookup, String, MethodType) -> CallSite, matching the parameters and return type of
	 * bootstrap.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	  }

	/**
	 * Type for read sites: takes the instance and returns an int.
	 */
	private static MethodType intFromSelfType() {
		    return MethodType.methodType(int.class, new Class<?>[] { ChestProperty.class });
	  }

	/**
	 * Type for write sites: takes the instance and an int and returns nothing.
	 */
	private static MethodType voidIntType() {
		    return MethodType.methodType(void.class, new Class<?>[] { ChestProperty.class, int.class });
	  }

	/**
	 * Type for the two receiver-less sites that combine two ints into one.
	 */
	private static MethodType intIntToIntType() {
		    return MethodType.methodType(int.class, new Class<?>[] { int.class, int.class });
	  }

	/**
	 * Type for cloneSite: takes an instance and returns an instance.
	 */
	private static MethodType selfType() {
		    return MethodType.methodType(ChestProperty.class, new Class<?>[] { ChestProperty.class });
	  }

	/**
	 * Copies decoded strings from encoded into bootstrapArgs slots, in an array of size
	 * constants[6], so it must run after initEncoded.
	 */
	private static void initBootstrapArgs() {
		bootstrapArgs = new String[constants[6]];
		bootstrapArgs[constants[2]] = encoded[constants[1]];
		bootstrapArgs[constants[0]] = encoded[constants[3]];
		bootstrapArgs[constants[7]] = encoded[constants[2]];
		bootstrapArgs[constants[8]] = encoded[constants[4]];
		bootstrapArgs[constants[3]] = encoded[constants[5]];
		bootstrapArgs[constants[9]] = encoded[constants[10]];
		bootstrapArgs[constants[11]] = encoded[constants[8]];
		bootstrapArgs[constants[5]] = encoded[constants[9]];
		bootstrapArgs[constants[10]] = encoded[constants[7]];
		bootstrapArgs[constants[1]] = encoded[constants[11]];
		bootstrapArgs[constants[4]] = encoded[constants[6]];
		// classConstants has length constants[1], which is one, so it holds a single field type:
		// int.class.
		classConstants = new Class[constants[1]];
		classConstants[constants[0]] = int.class;
	}

   
}
