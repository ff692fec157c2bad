/*
 * Forwards a CloudServiceStartingEvent to cloud handlers through method handles that are resolved
 * once and then cached. The typed handleEvent fetches the core, asks it for a listener provider
 * and runs a callback that passes each handler it receives, together with the event, to invoke;
 * the Object overload casts the event and goes through its own dispatch link. Each of these steps
 * is a private static helper that, on first use, gets a call site from a bootstrap method of this
 * class and stores it, or the LinkageError that resolution threw, in a shared six-slot table. The
 * static initializer fills the integer table, then the decoded string table, then the member
 * descriptor table, because each step indexes into the one before it.
 */
package net.galrevik.serverapi.internal.handlers.cloud.service;

import eu.thesimplecloud.api.event.service.CloudServiceStartingEvent;

import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.cloud.CloudHandler;
import net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.cloud.CloudEventHandler;
import net.galrevik.serverapi.utils.common.Runnabled;

public class CloudServiceStartingEventHandler extends CloudEventHandler {

    public void handleEvent(CloudServiceStartingEvent cloudServiceStartingEvent) {
    	// Arguments are evaluated left to right, so getCore runs before provider, and both finish
    	// before run receives the callback that sends each handler the event.
    	run(provider(getCore()), handler -> invoke(handler, cloudServiceStartingEvent));
    }    

    /**
     * Index table used in place of literal numbers throughout the class; note that entries 2 and 3
     * are swapped, so intConstants[2] is 3 and intConstants[3] is 2.
     */
    private static int[] intConstants;
    
    static {
    	// The order matters: initStrings sizes and indexes its array through intConstants, and
    	// initDescriptors copies out of strings, so running either earlier would hit a null array.
    	initIntConstants();
    	initStrings();
    	initDescriptors();
    }
    
    private static void initIntConstants() {
    	
    	intConstants = new int[8];
    	
    	intConstants[0] = 0;
    	intConstants[1] = 1; 
    	intConstants[2] = 3; 
    	intConstants[3] = 2; 
    	intConstants[4] = 4; 
    	intConstants[5] = 5; 
    	intConstants[6] = 6;
    	intConstants[7] = 8;
    	
    }
    
    private static String[] strings;

    private static void initStrings() {
    	
    	// Size is intConstants[6], which is 6, giving slots 0 to 5; because entries 2 and 3 of
    	// intConstants are swapped, the DES result lands in slot 2 and the default-cipher result
    	// in slot 3.
    	strings = new String[intConstants[6]];
    	
    	// Slot 0 is later used as the separator that bootstrap splits each descriptor on, not as a
    	// descriptor itself.
    	strings[intConstants[0]] = decryptXor("", "");
    	strings[intConstants[1]] = decryptXor("", "");
    	strings[intConstants[3]] = decryptDes("", "");
    	strings[intConstants[2]] = decryptDesDefault("", "");
    	strings[intConstants[4]] = decryptXor("", "");
    	strings[intConstants[5]] = decryptXor("", "");
    	
    }

    private static String[] descriptors;
    
    private static void initDescriptors() {
    	
    	// Five slots, filled as descriptors[1]=strings[1], [4]=strings[2], [2]=strings[3],
    	// [0]=strings[4] and [3]=strings[5]; bootstrap picks an entry by parsing the call-site
    	// name as an index here.
    	descriptors = new String[intConstants[5]];
    	
    	descriptors[intConstants[1]] = strings[intConstants[1]];
    	descriptors[intConstants[4]] = strings[intConstants[3]];
    	descriptors[intConstants[3]] = strings[intConstants[2]];
    	descriptors[intConstants[0]] = strings[intConstants[4]];
    	descriptors[intConstants[2]] = strings[intConstants[5]];
    	
    	// Field-type table that bootstrap indexes for field accessors; it is built with length
    	// intConstants[0], which is 0.
    	classes = new Class<?>[intConstants[0]];
    }

    private static Class<?>[] classes;

    private static String decryptXor(String str, String key) {

    	// The input is Base64 text; the decoded bytes are read back as UTF-8 before the
    	// character-wise XOR.
    	str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
    	
        final StringBuilder sb = new StringBuilder();
        
        int k = 0;
        
        for (final char c : str.toCharArray()) {
            // The key repeats cyclically: character k is XORed with key character k modulo the key
            // length, so with a three-character key the fifth character (k = 4) uses key character
            // 1.
            sb.append((char)(c ^ key.toCharArray()[k % (key.toCharArray().length)]));
            k += 1;
        }
        
        return String.valueOf(sb);
    }

    private static String decryptDes(String value, String key) {

		try {
			
			// The key digest is cut or zero-padded to intConstants[7], 8 bytes, the key length DES
			// expects, and the Base64-decoded ciphertext is decrypted and read as UTF-8.
			SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, spec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
			
		} catch (Exception exc) {
			// Any failure, such as bad Base64, a wrong key or padding error, is printed and turned
			// into a null result rather than thrown.
			exc.printStackTrace();
		}
		
		return null;
	}

	private static String decryptDesDefault(String value, String key) {
		
		try {
			
			// Unlike decryptDes, the whole digest is used as key material with no truncation;
			// otherwise the decode and decrypt steps match, and failure again yields null.
			SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, spec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
			
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		return null;
		
	}

	/**
	 * Cached outcome of resolving one link: either the resolved object or the LinkageError that
	 * resolving it raised.
	 */
	private static final class Linkage {

        /**
         * One slot per link: 0 run, 1 bootstrap handle, 2 core, 3 provider, 4 invoke, 5 dispatch.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet only installs into an empty slot, and the slot is then re-read, so
            // threads racing on first use all end up with whichever Linkage was stored first.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A stored failure is rethrown on every later call, so a link that failed once
                // keeps failing the same way instead of being retried.
                throw error;
            }
            return value;
        }

        static Object site(final java.lang.invoke.MethodHandle bootstrap, final Object... arguments) {
            try {
                // The arguments are the lookup, the name and the expected MethodType, in that
                // order.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[intConstants[3]] is arguments[2], the requested MethodType; a site
                // whose target has another type would break the later invokeExact, so it is
                // rejected here.
                if (!((java.lang.invoke.CallSite)made).getTarget().type().equals(arguments[intConstants[3]])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return made;
            }
            catch (final Error ex) {
                // Errors pass through unchanged; any other throwable is wrapped as a
                // BootstrapMethodError so callers only ever see a LinkageError.
                throw ex;
            }
            catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(final java.lang.invoke.MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < intConstants[3] || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>)arguments[intConstants[3]]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (final Error ex) {
                throw ex;
            }
            catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup exception into the matching LinkageError, for example
         * NoSuchMethodException into NoSuchMethodError, falling back to
         * IncompatibleClassChangeError; a cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            LinkageError error = (LinkageError)new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = (LinkageError)new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = (LinkageError)new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = (LinkageError)new NoSuchFieldError(thrown.getMessage());
            }
            // The new error keeps the underlying cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(((thrown.getCause() == null) ? thrown : thrown.getCause()));
            return error;
        }

        /**
         * Rethrows any throwable without a checked-exception declaration; the RuntimeException
         * return type lets callers write throw pass(t) so the compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }

	// Resolves the member described by the descriptor table entry at the given index into a constant call site
	private static java.lang.invoke.CallSite bootstrap(final java.lang.invoke.MethodHandles.Lookup lookup, final String name, final java.lang.invoke.MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
        	
            // Descriptor layout after splitting: owner class name, member name, a tag whose length
            // selects the kind of access, then either a method descriptor or an index into
            // classes.
            final String[] parts = descriptors[Integer.parseInt(name)].split(strings[intConstants[0]]);
            
            final Class<?> owner = Class.forName(parts[intConstants[0]]);
            
            final String member = parts[intConstants[1]];
            
            java.lang.invoke.MethodHandle target = null;
            
            final int tag = parts[intConstants[2]].length();
            
            // Tag lengths 0 to 2 mean methods: length 2 gives a virtual lookup, 0 or 1 a static
            // one; longer tags mean field accessors.
            if (tag <= intConstants[3]) {
            	
                final java.lang.invoke.MethodType signature = java.lang.invoke.MethodType.fromMethodDescriptorString(parts[intConstants[3]], CloudServiceStartingEventHandler.class.getClassLoader());
                
                if (tag == intConstants[3]) {
                    target = lookup.findVirtual(owner, member, signature);
                } else {
                    target = lookup.findStatic(owner, member, signature);
                }
            
            } else {
            	
                // For fields the fourth part is an index into classes rather than a type
                // descriptor.
                final Class<?> fieldType = classes[Integer.parseInt(parts[intConstants[3]])];
                
                if (tag == intConstants[2]) { // GETFIELD
            
                	target = lookup.findGetter(owner, member, fieldType);
                
                } else if (tag == intConstants[4]) { //GETSTATIC
                	
                    target = lookup.findStaticGetter(owner, member, fieldType);
                
                } else if (tag == intConstants[5]) { //SETFIELD
            
                	target = lookup.findSetter(owner, member, fieldType);
                
                } else { //SETSTATIC
                	
                    target = lookup.findStaticSetter(owner, member, fieldType);
                
                }
            
            }
            
            return new java.lang.invoke.ConstantCallSite(target);
        }
        
        catch (Exception exc) {
            // Any resolution failure is printed and null is returned instead of a call site.
            exc.printStackTrace();
            return null;
        }
    }

	private static void run(final ListenerProvider p0, final Runnabled<net.galrevik.serverapi.handler.listeners.cloud.CloudHandler> p1) {
        // Slot 0 caches the link for run; the target is invoked with exactly a ListenerProvider
        // and a Runnabled and returns nothing, matching runType.
        Linkage linkage = Linkage.cells.get(intConstants[0]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(intConstants[0], Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", runType()), null);
            }
            catch (final LinkageError error) {
                linkage = Linkage.keep(intConstants[0], null, error);
            }
        }
        try {
            ((java.lang.invoke.CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch (final Throwable thrown) {
            // Whatever the target throws, checked or not, is rethrown unchanged.
            throw Linkage.pass(thrown);
        }
    }

	/**
	 * Slot 1 caches the handle to this class's bootstrap-shaped static method that the other links
	 * pass to Linkage.site.
	 */
	private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(intConstants[1]);
        if (linkage == null) {
            try {
            	
                linkage = Linkage.keep(intConstants[1], MethodHandles.lookup().findStatic(CloudServiceStartingEventHandler.class, "", bootstrapType()), null);
            
            } catch (ReflectiveOperationException exc) {
                // Reflective failures are stored as the matching LinkageError so that later calls
                // rethrow the same error.
                linkage = Linkage.keep(intConstants[1], null, Linkage.failure(exc));
            } catch (LinkageError exc) {
                linkage = Linkage.keep(intConstants[1], null, exc);
            }
        }
        return (java.lang.invoke.MethodHandle)linkage.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        // Three parameters, since intConstants[2] is 3: Lookup, String and MethodType, returning a
        // CallSite, the standard shape for an invokedynamic bootstrap.
        final Class<?>[] array = new Class<?>[intConstants[2]];
        array[intConstants[0]] = java.lang.invoke.MethodHandles.Lookup.class;
        array[intConstants[1]] = String.class;
        array[intConstants[3]] = java.lang.invoke.MethodType.class;
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, array);
    }

    private static java.lang.invoke.MethodType runType() {
        // intConstants[3] is 2, giving the two parameters ListenerProvider and Runnabled.
        final Class<?>[] array = new Class<?>[intConstants[3]];
        array[intConstants[0]] = ListenerProvider.class;
        array[intConstants[1]] = Runnabled.class;
        return java.lang.invoke.MethodType.methodType(Void.TYPE, array);
    }

    private static ListenerProvider provider(final CloudBasedCore p0) {
        Linkage linkage = Linkage.cells.get(intConstants[3]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(intConstants[3], Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", providerType()), null);
            }
            catch (final LinkageError error) {
                linkage = Linkage.keep(intConstants[3], null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the site type exactly, so the
            // result is cast to ListenerProvider to match providerType's return type.
            return (ListenerProvider)((java.lang.invoke.CallSite)linkage.get()).getTarget().invokeExact(p0);
        }
        catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType providerType() {
        final Class<?>[] array = new Class<?>[intConstants[1]];
        array[intConstants[0]] = CloudBasedCore.class;
        return java.lang.invoke.MethodType.methodType(ListenerProvider.class, array);
    }

    private static CloudBasedCore getCore() {
        Linkage linkage = Linkage.cells.get(intConstants[2]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(intConstants[2], Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", coreType()), null);
            }
            catch (final LinkageError error) {
                linkage = Linkage.keep(intConstants[2], null, error);
            }
        }
        try {
            // The cast to CloudBasedCore gives the exact return type that coreType declares, which
            // invokeExact checks.
            return (CloudBasedCore)((java.lang.invoke.CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType coreType() {
        // Zero-length parameter array: the core is obtained by a no-argument call.
        final Class<?>[] array = new Class<?>[intConstants[0]];
        return java.lang.invoke.MethodType.methodType(CloudBasedCore.class, array);
    }

    private static void invoke(final CloudHandler p0, final CloudServiceStartingEvent p1) {
        // Slot 4 caches the link that hands one event to one CloudHandler.
        Linkage linkage = Linkage.cells.get(intConstants[4]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(intConstants[4], Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", handlerType()), null);
            }
            catch (final LinkageError error) {
                linkage = Linkage.keep(intConstants[4], null, error);
            }
        }
        try {
            ((java.lang.invoke.CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType handlerType() {
        final Class<?>[] array = new Class<?>[intConstants[3]];
        array[intConstants[0]] = CloudHandler.class;
        array[intConstants[1]] = CloudServiceStartingEvent.class;
        return java.lang.invoke.MethodType.methodType(Void.TYPE, array);
    }

    private static void dispatchEvent(final CloudServiceStartingEventHandler p0, final CloudServiceStartingEvent p1) {
        // Slot 5 caches the link used by the untyped handleEvent overload.
        Linkage linkage = Linkage.cells.get(intConstants[5]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(intConstants[5], Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", dispatchType()), null);
            }
            catch (final LinkageError error) {
                linkage = Linkage.keep(intConstants[5], null, error);
            }
        }
        try {
            ((java.lang.invoke.CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        }
        catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType dispatchType() {
        final Class<?>[] array = new Class<?>[intConstants[3]];
        array[intConstants[0]] = CloudServiceStartingEventHandler.class;
        array[intConstants[1]] = CloudServiceStartingEvent.class;
        return java.lang.invoke.MethodType.methodType(Void.TYPE, array);
    }    
    
    @Override
    public void handleEvent(Object event) {
        // The cast happens before any link is resolved, so an event of another type raises
        // ClassCastException here.
        this.dispatchEvent(this, (CloudServiceStartingEvent)event);
    }
    
}
