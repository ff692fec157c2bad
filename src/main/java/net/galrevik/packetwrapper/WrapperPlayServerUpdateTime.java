/*
 * Wraps a ProtocolLib PacketContainer for a server time update packet and exposes two long fields:
 * world age at modifier index intConstants[0] and time of day at index intConstants[1]. Every
 * library call goes through a private static helper that links a method handle on first use
 * through bootstrapCallSite and caches the call site, or the linkage error, in its own slot of
 * Linkage.cells. The static initializer must run its stages in a fixed order, because each stage
 * indexes arrays filled by the stage before it: intConstants, then encodedStrings, then
 * methodNames and classTable, then TYPE. A getter chains three helpers (wrapper to container,
 * container to modifier, modifier read) and a fourth to unbox; a setter boxes the value and writes
 * it.
 */
package net.galrevik.packetwrapper;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;

import com.comphenix.protocol.PacketType;

public class WrapperPlayServerUpdateTime extends AbstractPacket{
	/**
	 * Descriptor strings indexed by the number the bootstrap receives; each entry is split on the
	 * separator held in encodedStrings[intConstants[0]]. Filled only by initMethodNames.
	 */
	private static String[] methodNames;
/**
 * Plain strings produced by initStrings; the entry at intConstants[0] serves as the separator for
 * descriptors, and the rest are copied into methodNames.
 */
private static String[] encodedStrings;
/**
 * Field types for getter and setter handles; bootstrapCallSite picks an entry by parsing the
 * fourth part of a field descriptor as an index.
 */
private static java.lang.Class[] classTable;
/**
 * Every array size and index in this class is read from here, so initIntConstants must run before
 * any other static code.
 */
private static int[] intConstants;
	/**
	 * Assigned at the end of the static block, after the bootstrap tables exist.
	 */
	public static final PacketType TYPE;

	/**
		Sets the age of the world, in ticks.
	 */
	public void setAgeOfTheWorld(long value) {
		// The container and modifier are fetched before the index and boxed value are evaluated,
		// following Java's left-to-right argument order. The four helpers use cache slots 17, 16,
		// 18 and 15, so this setter links separately from setTimeOfDay even though both write
		// through the same kind of calls.
		writeAgeField(writeAgeModifierOf(writeAgeContainer(this)), intConstants[0], boxAge(value));
	}
	
	/**
	 * Retrieves the age of the world, in ticks.
	 * @return The current World Age
	 */
	public long getAgeOfTheWorld() {
		// The raw field object is cast to Long before unboxing, so a field holding any other type
		// throws ClassCastException here. Cache slots 22, 21, 20 and 19 are used.
		return unboxAge((java.lang.Long) readAgeField(readAgeModifierOf(readAgeContainer(this)), intConstants[0]));
	}	
	
	/**
	 * Builds a fresh container from the packet type returned by linkPacketTypeNew and passes a
	 * second type from linkPacketTypeSuper to the superclass constructor.
	 */
	public WrapperPlayServerUpdateTime() {
		
		// Both type lookups are static calls inside the super arguments, because nothing may run
		// before super in a constructor.
		super(new com.comphenix.protocol.events.PacketContainer(linkPacketTypeNew()), linkPacketTypeSuper());
		
		
		// Runs once the superclass has stored the container: takes this wrapper's container, gets
		// a modifier from it and applies linkModifierDefaults. The returned modifier is discarded;
		// only the side effect on the packet matters.
		linkModifierDefaults(linkModifierOf(toContainer(this)));
		
		
		

		
	}
	

	/**
	 * Hashes the key's UTF-8 bytes, trims the digest to intConstants[9] bytes with Arrays.copyOf
	 * (which zero-pads if the digest is shorter), and uses that as a DES key to decrypt the
	 * Base64-decoded value. The first argument to Cipher.init is the opmode; intConstants[3] is
	 * the length of a two-space string, 2, which equals Cipher.DECRYPT_MODE.
	 */
	private static   java.lang.String decryptDesWithKey (    java.lang.String value ,    java.lang.String key) {
		    try {
		      
		      java.security.MessageDigest sha =   java.security.MessageDigest.getInstance("");
		      
		      java.security.Key keys =   new   javax.crypto.spec.SecretKeySpec(
		          java.util.Arrays.copyOf(sha.digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8)), intConstants[9]), "DES");
		      
		      javax.crypto.Cipher cipher =   javax.crypto.Cipher.getInstance("DES");
		      
		      cipher.init(intConstants[3], keys);
		      
		      return   new   java.lang.String(
		          cipher.doFinal(   java.util.Base64.getDecoder().decode(value.getBytes(java.nio.charset.StandardCharsets.UTF_8))), 
		          java.nio.charset.StandardCharsets.UTF_8);
		    }
		    catch (java.lang.Exception e) {
		      // Any failure in digest, key, cipher or Base64 is printed and turned into a null
		      // result, so initStrings stores null rather than aborting class initialization.
		      e.printStackTrace();
		      
		      return   (java.lang.String) null;
		    }

	}
	


	/**
	 * Same chain as getAgeOfTheWorld but reads modifier index intConstants[1] and uses cache slots
	 * 10, 9, 8 and 7.
	 */
	public long getTimeOfDay() {
		return unboxLong((java.lang.Long) readField(readerModifierOf(readerContainer(this)), intConstants[1]));
	}
	


	/**
	 * Copies decoded strings into methodNames in a permuted order, so the index a call site asks
	 * for does not match the position in encodedStrings. Then builds classTable with two entries:
	 * PacketType and PacketContainer.
	 */
	private static   void initMethodNames() {
		// Reads encodedStrings, so this must run after initStrings; the array size comes from
		// intConstants[6].
		methodNames =   new   java.lang.String[intConstants[6]];
		methodNames[intConstants[7]] = encodedStrings[intConstants[1]];
		methodNames[intConstants[8]] = encodedStrings[intConstants[3]];
		methodNames[intConstants[0]] = encodedStrings[intConstants[2]];
		methodNames[intConstants[4]] = encodedStrings[intConstants[4]];
		methodNames[intConstants[5]] = encodedStrings[intConstants[5]];
		methodNames[intConstants[2]] = encodedStrings[intConstants[7]];
		methodNames[intConstants[1]] = encodedStrings[intConstants[8]];
		methodNames[intConstants[3]] = encodedStrings[intConstants[9]];
		methodNames[intConstants[10]] = encodedStrings[intConstants[10]];
		methodNames[intConstants[9]] = encodedStrings[intConstants[6]];
		// Sized by intConstants[3], which is 2; the two assignments fill indices intConstants[0]
		// and intConstants[1].
		classTable =   new   java.lang.Class[intConstants[3]];
		classTable[intConstants[0]] =   com.comphenix.protocol.PacketType.class;
		classTable[intConstants[1]] =   com.comphenix.protocol.events.PacketContainer.class;

	}
	
	/**
	 * Boxes the value and writes it at modifier index intConstants[1]; the modifier returned by
	 * writeField is ignored. Cache slots 13, 12, 14 and 11 are used.
	 */
	public void setTimeOfDay(long value) {
		writeField(writerModifierOf(writerContainer(this)), intConstants[1], boxLong(value));
		
	}
	
	
	/**
	 * Wraps an existing container without building a new one or applying defaults; only the packet
	 * type from linkPacketTypeCtor is passed to the superclass.
	 */
	public WrapperPlayServerUpdateTime(com.comphenix.protocol.events.PacketContainer packet) {
		
		super(packet, linkPacketTypeCtor());
	}
  /**
   * Order matters: constants give every size and index, strings give the descriptor texts, method
   * names give what the bootstrap resolves, and only then can TYPE be linked.
   */
  static
  {
    initIntConstants();
    initStrings();
    initMethodNames();
    
    // Links through cache slot 0 and the shared bootstrap handle, which needs methodNames and
    // classTable already set.
    TYPE = linkPacketType();
  }
  
  /**
   * Fills an array of intConstants[11] entries, each produced by one of three decoders; the entry
   * at intConstants[0] becomes the descriptor separator used by bootstrapCallSite.
   */
  private static void initStrings() {
		encodedStrings =   new   java.lang.String[intConstants[11]];
		encodedStrings[intConstants[0]] = decodeXorWithKey("", "");
		encodedStrings[intConstants[1]] = decryptDesBlank("", "");
		encodedStrings[intConstants[3]] = decryptDesWithKey("",
		      "");
		encodedStrings[intConstants[2]] = decryptDesWithKey("",
		      "");
		encodedStrings[intConstants[4]] = decryptDesWithKey("",
		      "");
		encodedStrings[intConstants[5]] = decodeXorWithKey("",
		      "");
		encodedStrings[intConstants[7]] = decodeXorWithKey("",
		      "");
		encodedStrings[intConstants[8]] = decodeXorWithKey("",
		      "");
		encodedStrings[intConstants[9]] = decryptDesWithKey("",
		      "");
		encodedStrings[intConstants[10]] = decodeXorWithKey("",
		      "");
		encodedStrings[intConstants[6]] = decryptDesWithKey("",
		      "");

	}
	
	/**
	 * Like decryptDesWithKey except that the whole digest is used as key material without
	 * trimming, and the algorithm names are passed as given. Failures are printed and yield null.
	 */
	private static   java.lang.String decryptDesBlank (    java.lang.String value ,    java.lang.String key) {
		    try {
		      
		      java.security.MessageDigest sha =   java.security.MessageDigest.getInstance("");
		      
		      java.security.Key keys =   new   javax.crypto.spec.SecretKeySpec(sha.digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8)), "");
		      
		      javax.crypto.Cipher cipher =   javax.crypto.Cipher.getInstance("");
		      
		      cipher.init(intConstants[3], keys);
		      
		      return   new   java.lang.String(
		          cipher.doFinal(   java.util.Base64.getDecoder().decode(value.getBytes(java.nio.charset.StandardCharsets.UTF_8))), 
		          java.nio.charset.StandardCharsets.UTF_8);
		    }
		    catch (java.lang.Exception e) {
		      e.printStackTrace();
		      
		      return   (java.lang.String) null;
		    }

	}
	
	/**
	 * Base64-decodes the value as UTF-8 text, then XORs each char with a key char chosen
	 * cyclically by i % keys.length, where i counts up from intConstants[0]. For a three-char key,
	 * the char at i = 4 is XORed with keys[1].
	 */
	private static   java.lang.String decodeXorWithKey (    java.lang.String value ,    java.lang.String key) {
		value = new   java.lang.String(java.util.Base64.getDecoder().decode(value.getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.UTF_8);
		   java.lang.StringBuilder sb =   new   java.lang.StringBuilder();
		char[] keys = key.toCharArray();
		
		
			int i = intConstants[0];
			
			for (char c : value.toCharArray()) {
				// The XOR of two chars fits in 16 bits, so the cast back to char loses nothing.
				sb.append((char) (c ^ keys[i % keys.length]));

				i++;
			}
		

		return   java.lang.String.valueOf(sb);

	}
	
	/**
	 * Builds the twelve constants from arithmetic and string lengths; for example, intConstants[1]
	 * is the length of a one-space string, 1, and intConstants[2] is 3.
	 */
	private static void initIntConstants() {
		intConstants =   new int[12];
		intConstants[0] = (0xaa ^ 0x83) & ~(0x88 ^ 0xa1);
		intConstants[1] =   " ".length();
		intConstants[2] =   "   ".length();
		intConstants[3] =   "  ".length();
		intConstants[4] = 0x92 ^ 0x96;
		intConstants[5] = 0x6e ^ 0x6b;
		// Additive operators bind tighter than ^, so this evaluates as (51 + 78 - 67 + 138) ^ (167
		// + 153 - 183 + 57), which is 200 ^ 194.
		intConstants[6] = 51 + 78 - 67 + 138 ^ 167 + 153 - 183 + 57;
		intConstants[7] = 7 ^ 1;
		intConstants[8] = 0x12 ^ 0xe ^ (0xb3 ^ 0xa8);
		intConstants[9] = 0x59 ^ 0x51;
		intConstants[10] = 0x16 ^ 0x1f;
		intConstants[11] = 0x20 ^ 0x2b;

	}
	

  /**
   * Resolves a call site from a descriptor: the name argument is parsed as an index into
   * methodNames, and the entry is split into owner class, member name, a kind marker and a method
   * descriptor or classTable index. A kind marker of length 2 (intConstants[3]) gives a virtual
   * method and a shorter one a static method. Otherwise it is a field: length 3 gives an instance
   * getter, intConstants[4] a static getter, intConstants[5] an instance setter, and anything else
   * a static setter.
   */
  private static   java.lang.invoke.CallSite bootstrapCallSite(   java.lang.invoke.MethodHandles.Lookup lookup,   java.lang.String number,   java.lang.invoke.MethodType type)
    throws   java.lang.NoSuchMethodException,   java.lang.IllegalAccessException
  {
    try
    {
      // A non-numeric name throws NumberFormatException, which the catch below turns into a null
      // result.
      int index = Integer.parseInt(number);
      
      java.lang.String[] data = methodNames[index].split(encodedStrings[intConstants[0]]);
      
      // The owner class is loaded with Class.forName, while the method descriptor below is
      // resolved with this class's loader.
      java.lang.Class<?> innerClass =   java.lang.Class.forName(data[intConstants[0]]);
      java.lang.String name = data[intConstants[1]];
      java.lang.invoke.MethodHandle handle =   (java.lang.invoke.MethodHandle) null;
      // the length of the third part selects the kind of member handle
      int length = data[intConstants[2]].length();
      if (length <= intConstants[3])
      {
        // Parses a JVM method descriptor string, such as "(J)Ljava/lang/Long;", into a MethodType.
        java.lang.invoke.MethodType handleType =   java.lang.invoke.MethodType.fromMethodDescriptorString(data[intConstants[3]],   net.galrevik.packetwrapper.WrapperPlayServerUpdateTime.class.getClassLoader());
        if (length == intConstants[3]) {
          handle = lookup.findVirtual(innerClass, name, handleType);
          
        }
        else {
          handle = lookup.findStatic(innerClass, name, handleType);
        }
        

      }
      else
      {
        // The field type comes from classTable, so field handles can only have type PacketType or
        // PacketContainer.
        java.lang.Class<?> fieldType = classTable[   java.lang.Integer.parseInt(data[intConstants[3]])];
        if (length == intConstants[2]) {
          handle = lookup.findGetter(innerClass, name, fieldType);
          
        } else if (length == intConstants[4]) {
          handle = lookup.findStaticGetter(innerClass, name, fieldType);
          
        } else if (length == intConstants[5]) {
          handle = lookup.findSetter(innerClass, name, fieldType);
          
        }
        else {
          handle = lookup.findStaticSetter(innerClass, name, fieldType);
        }
      }
      // A ConstantCallSite fixes the target, which makes caching the call site in Linkage correct.
      return new   java.lang.invoke.ConstantCallSite(handle);
    }
    catch (   java.lang.Exception e)
    {
      // Any lookup failure is printed and yields null; Linkage.site then rejects the null result
      // with a ClassCastException wrapped in BootstrapMethodError.
      e.printStackTrace();
    }
    return (  java.lang.invoke.CallSite) null;
  }
  
  // caches the linked call site (or the linkage error) per call index
  private static final class Linkage {
		

		/**
		 * One slot per helper, indices 0 through 23; a slot stays null until its helper's first
		 * call.
		 */
		final static java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(
				24);

		
		final java.lang.Object value;
		final java.lang.LinkageError error;
		
		Linkage(
				
				java.lang.Object v,
				
				java.lang.LinkageError e
				
		) {
			this.value = v;
			this.error = e;
		}

		/**
		 * compareAndSet only stores into an empty slot, so if two threads link at once the first
		 * writer wins. Both then return the stored entry and use the same call site or error.
		 */
		static Linkage keep(int index, java.lang.Object value,
				java.lang.LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		/**
		 * A cached error is rethrown on every call, so a failed link fails each later use the same
		 * way without retrying.
		 */
		java.lang.Object get() {
			if (error != null) {
				throw error;
			} else {
				
				return value;
				
			}
		}
		
		/**
		 * Invokes the bootstrap with (lookup, name, type) and checks two things: the result is a
		 * CallSite, and its target type equals the requested type in arguments[2]. Errors pass
		 * through unchanged; any other throwable is wrapped in BootstrapMethodError, which is a
		 * LinkageError, so the helpers' catch blocks cache it.
		 */
		static java.lang.Object site(java.lang.invoke.MethodHandle bootstrap,
				Object... arguments) {
			try {
				
				java.lang.Object res = bootstrap.invokeWithArguments(arguments);
				
				if (!(res instanceof java.lang.invoke.CallSite)) {
					throw new ClassCastException();
				}
				
				if (
						
						!((CallSite)res).getTarget().type().equals(arguments[2])
						
				) {
					throw new WrongMethodTypeException();
				}
				
				
				
				
				
				return res;
				
			} catch (Error error) {
				
				throw error;
				
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
			
		}
		
		/**
		 * Requires a bootstrap whose first of at least two parameters is a Lookup. The bootstrap's
		 * result is passed through an identity handle for the class in arguments[2], so a result
		 * of another type fails the conversion done by invoke.
		 */
		static   java.lang.Object constant(  java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
			try {
				
				
				if ((bootstrap.type().parameterCount() < 2 ||
				       bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
					
					throw new BootstrapMethodError();
					
				}
				
				
				
				java.lang.Object res = java.lang.invoke.MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
				
				
				return res;
				
			} catch (Error error) {
				
				throw error;
				
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
			
		}
		
		/**
		 * Maps a reflective exception to the matching linkage error: IllegalAccessError,
		 * NoSuchMethodError or NoSuchFieldError, falling back to IncompatibleClassChangeError. The
		 * cause is set to the original cause, or to the exception when it has none. A cause that
		 * is already a LinkageError is returned as is.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			 if(!(e.getCause() instanceof java.lang.LinkageError))
			 {
			java.lang.LinkageError incompatible = new IncompatibleClassChangeError(e.getMessage());
				if(e instanceof java.lang.IllegalAccessException) {
				incompatible = new IllegalAccessError(e.getMessage());
				}
				if(e instanceof java.lang.NoSuchMethodException) {
				incompatible = new NoSuchMethodError(e.getMessage());
				}
				if(e instanceof java.lang.NoSuchFieldException) {
				incompatible = new NoSuchFieldError(e.getMessage());
				}
			 incompatible.initCause(e.getCause() == null ? e : e.getCause());
			 return incompatible;
			 } else {
			    return (LinkageError) e.getCause();
			  }
			}
		
		
    /**
     * The cast to T is erased, so any throwable, checked ones included, is rethrown unchanged. The
     * RuntimeException return type lets callers write "throw" so the compiler sees the path end.
     */
    static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
      throw   (T) error;
    }
	}
	
	/**
	 * Pattern shared by every helper below: read the slot, link and cache on first use (caching a
	 * LinkageError too), then invoke the cached target.
	 */
	private static   com.comphenix.protocol.PacketType linkPacketType() {
    Linkage link = Linkage.cells.get(0);
    if (link == null) {
      try {
        link = Linkage.keep(0, Linkage.site(bootstrapHandle(), 
					    java.lang.invoke.MethodHandles.lookup(), 
					    "", 
					    noArgsSignature()), (LinkageError) null);
						
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(0, (Object) null, error);
      }
    }
    try {
      // invokeExact needs the call's static type to match the handle exactly; the cast to
      // PacketType and the empty argument list make it ()PacketType, as in noArgsSignature.
      return (   com.comphenix.protocol.PacketType) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Finds bootstrapCallSite as a static handle on this class and caches it in slot 1, so every
   * helper shares one bootstrap handle. Reflective failures are turned into linkage errors by
   * Linkage.failure before caching.
   */
  private static   java.lang.invoke.MethodHandle bootstrapHandle() {
    Linkage link = Linkage.cells.get(1);
    if (link == null) {
      try {
        link = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(net.galrevik.packetwrapper.WrapperPlayServerUpdateTime.class, 
					     "", 
					     bootstrapSignature()), (LinkageError) null);
						 
      } catch (java.lang.ReflectiveOperationException error) {
        link = Linkage.keep(1, (java.lang.invoke.MethodHandle) null, Linkage.failure(error));
      }
      catch ( java.lang.LinkageError error) {
        link = Linkage.keep(1, (java.lang.invoke.MethodHandle) null, error);
      }
    }
    return (   java.lang.invoke.MethodHandle) link.get();
  }
  
  /**
   * (Lookup, String, MethodType) returning CallSite, the parameter list of bootstrapCallSite.
   */
  private static   java.lang.invoke.MethodType bootstrapSignature() {
    java.lang.Class<?>[] parameters = {   java.lang.invoke.MethodHandles.Lookup.class,    java.lang.String.class,    java.lang.invoke.MethodType.class };
    return    java.lang.invoke.MethodType.methodType(   java.lang.invoke.CallSite.class, parameters);
  }
  
  /**
   * Shared by slots 0, 2, 3 and 23, each returning a PacketType with no arguments.
   */
  private static   java.lang.invoke.MethodType noArgsSignature() {
    java.lang.Class<?>[] parameters = {   };
    return    java.lang.invoke.MethodType.methodType(   com.comphenix.protocol.PacketType.class, parameters);
  }
  
  /**
   * Same as linkPacketType but cached in slot 2; a separate slot lets this call bind its own
   * descriptor.
   */
  private static   com.comphenix.protocol.PacketType linkPacketTypeNew() {
    Linkage link = Linkage.cells.get(2);
    if (link == null) {
      try {
        link = Linkage.keep(2, Linkage.site(bootstrapHandle(), 
					    java.lang.invoke.MethodHandles.lookup(), 
					    "", 
					    noArgsSignature()), (LinkageError) null);
						
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(2, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.PacketType) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Same no-argument PacketType link, cached in slot 3.
   */
  private static   com.comphenix.protocol.PacketType linkPacketTypeSuper() {
    Linkage link = Linkage.cells.get(3);
    if (link == null) {
      try {
        link = Linkage.keep(3, Linkage.site(bootstrapHandle(), 
					    java.lang.invoke.MethodHandles.lookup(), 
					    "", 
					    noArgsSignature()), (LinkageError) null);
						
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(3, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.PacketType) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 4; takes and returns a StructureModifier, matching modifierSignature.
   */
  private static   com.comphenix.protocol.reflect.StructureModifier linkModifierDefaults(   com.comphenix.protocol.reflect.StructureModifier receiver) {
    Linkage link = Linkage.cells.get(4);
    if (link == null) {
      try {
        link = Linkage.keep(4, Linkage.site(bootstrapHandle(), 
					    java.lang.invoke.MethodHandles.lookup(), 
					    "", 
					    modifierSignature()), (LinkageError) null);
						
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(4, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.reflect.StructureModifier) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(receiver);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Used only by slot 4.
   */
  private static   java.lang.invoke.MethodType modifierSignature() {
    java.lang.Class<?>[] parameters = {   com.comphenix.protocol.reflect.StructureModifier.class };
    return    java.lang.invoke.MethodType.methodType(   com.comphenix.protocol.reflect.StructureModifier.class, parameters);
  }
  
  /**
   * Slot 5; maps a container to a modifier, used by the no-argument constructor.
   */
  private static   com.comphenix.protocol.reflect.StructureModifier linkModifierOf(   com.comphenix.protocol.events.PacketContainer receiver) {
    Linkage link = Linkage.cells.get(5);
    if (link == null) {
      try {
        link = Linkage.keep(5, Linkage.site(bootstrapHandle(), 
					    java.lang.invoke.MethodHandles.lookup(), 
					    "", 
					    containerModifierSignature()), (LinkageError) null);
						
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(5, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.reflect.StructureModifier) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(receiver);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Shared by slots 5, 9, 12, 16 and 21, each mapping a container to a modifier.
   */
  private static   java.lang.invoke.MethodType containerModifierSignature() {
    java.lang.Class<?>[] parameters = {   com.comphenix.protocol.events.PacketContainer.class };
    return    java.lang.invoke.MethodType.methodType(   com.comphenix.protocol.reflect.StructureModifier.class, parameters);
  }
  
  /**
   * Slot 6; returns the container held by the given wrapper.
   */
  private static   com.comphenix.protocol.events.PacketContainer toContainer(   net.galrevik.packetwrapper.WrapperPlayServerUpdateTime receiver) {
    Linkage link = Linkage.cells.get(6);
    if (link == null) {
      try {
        link = Linkage.keep(6, Linkage.site(bootstrapHandle(), 
					    java.lang.invoke.MethodHandles.lookup(), 
					    "", 
					    wrapperSignature()), (LinkageError) null);
						
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(6, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.events.PacketContainer) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(receiver);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Shared by slots 6, 10, 13, 17 and 22, each mapping a wrapper to its container.
   */
  private static   java.lang.invoke.MethodType wrapperSignature() {
    java.lang.Class<?>[] parameters = {   net.galrevik.packetwrapper.WrapperPlayServerUpdateTime.class };
    return    java.lang.invoke.MethodType.methodType(   com.comphenix.protocol.events.PacketContainer.class, parameters);
  }
  
  /**
   * Slot 7; the (long) cast sets the invokeExact return type to long, matching unboxSignature.
   */
  private static   long unboxLong(   java.lang.Long arg0) {
    Linkage link = Linkage.cells.get(7);
    if (link == null) {
      try {
        link = Linkage.keep(7, Linkage.site(bootstrapHandle(), 
					    java.lang.invoke.MethodHandles.lookup(), 
					    "", 
					    unboxSignature()), (LinkageError) null);
						
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(7, (Object) null, error);
      }
    }
    try {
      return (long) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(arg0);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Shared by slots 7 and 19.
   */
  private static   java.lang.invoke.MethodType unboxSignature() {
    java.lang.Class<?>[] parameters = {   java.lang.Long.class };
    return    java.lang.invoke.MethodType.methodType(long.class, parameters);
  }
  
  /**
   * Slot 8; the int index is passed unboxed, so the call type is (StructureModifier, int)Object.
   */
  private static   java.lang.Object readField(   com.comphenix.protocol.reflect.StructureModifier arg0, int arg1) {
    Linkage link = Linkage.cells.get(8);
    if (link == null) {
      try {
        link = Linkage.keep(8, Linkage.site(bootstrapHandle(), 
					    java.lang.invoke.MethodHandles.lookup(), 
					    "", 
					    readSignature()), (LinkageError) null);
						
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(8, (Object) null, error);
      }
    }
    try {
      return (   java.lang.Object) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(arg0, arg1);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Shared by slots 8 and 20.
   */
  private static   java.lang.invoke.MethodType readSignature() {
    java.lang.Class<?>[] parameters = {   com.comphenix.protocol.reflect.StructureModifier.class, int.class };
    return    java.lang.invoke.MethodType.methodType(   java.lang.Object.class, parameters);
  }
  
  /**
   * Slot 9; modifier lookup for the time-of-day getter.
   */
  private static   com.comphenix.protocol.reflect.StructureModifier readerModifierOf(   com.comphenix.protocol.events.PacketContainer receiver) {
    Linkage link = Linkage.cells.get(9);
    if (link == null) {
      try {
        link = Linkage.keep(9, Linkage.site(bootstrapHandle(), 
					    java.lang.invoke.MethodHandles.lookup(), 
					    "", 
					    containerModifierSignature()), (LinkageError) null);
						
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(9, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.reflect.StructureModifier) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(receiver);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 10; container lookup for the time-of-day getter.
   */
  private static   com.comphenix.protocol.events.PacketContainer readerContainer(   net.galrevik.packetwrapper.WrapperPlayServerUpdateTime receiver) {
    Linkage link = Linkage.cells.get(10);
    if (link == null) {
      try {
        link = Linkage.keep(10, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     wrapperSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(10, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.events.PacketContainer) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(receiver);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 11; declaring the value parameter as Object makes the invokeExact call type match
   * writeSignature even when a Long is passed.
   */
  private static   com.comphenix.protocol.reflect.StructureModifier writeField(   com.comphenix.protocol.reflect.StructureModifier arg0, int arg1,    java.lang.Object arg2) {
    Linkage link = Linkage.cells.get(11);
    if (link == null) {
      try {
        link = Linkage.keep(11, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     writeSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(11, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.reflect.StructureModifier) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(arg0, arg1, arg2);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Shared by slots 11 and 15.
   */
  private static   java.lang.invoke.MethodType writeSignature() {
    java.lang.Class<?>[] parameters = {   com.comphenix.protocol.reflect.StructureModifier.class, int.class, Object.class };
    return    java.lang.invoke.MethodType.methodType(   com.comphenix.protocol.reflect.StructureModifier.class, parameters);
  }
  
  /**
   * Slot 12; modifier lookup for the time-of-day setter.
   */
  private static   com.comphenix.protocol.reflect.StructureModifier writerModifierOf(   com.comphenix.protocol.events.PacketContainer receiver) {
    Linkage link = Linkage.cells.get(12);
    if (link == null) {
      try {
        link = Linkage.keep(12, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     containerModifierSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(12, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.reflect.StructureModifier) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(receiver);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 13; container lookup for the time-of-day setter.
   */
  private static   com.comphenix.protocol.events.PacketContainer writerContainer(   net.galrevik.packetwrapper.WrapperPlayServerUpdateTime receiver) {
    Linkage link = Linkage.cells.get(13);
    if (link == null) {
      try {
        link = Linkage.keep(13, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     wrapperSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(13, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.events.PacketContainer) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(receiver);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 14; boxes the time-of-day value before writeField.
   */
  private static   java.lang.Long boxLong(long arg0) {
    Linkage link = Linkage.cells.get(14);
    if (link == null) {
      try {
        link = Linkage.keep(14, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     boxSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(14, (Object) null, error);
      }
    }
    try {
      return (   java.lang.Long) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(arg0);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Shared by slots 14 and 18.
   */
  private static   java.lang.invoke.MethodType boxSignature() {
    java.lang.Class<?>[] parameters = {   long.class };
    return    java.lang.invoke.MethodType.methodType(   java.lang.Long.class, parameters);
  }
  
  /**
   * Slot 15; same call type as writeField but linked on its own for the age setter.
   */
  private static   com.comphenix.protocol.reflect.StructureModifier writeAgeField(   com.comphenix.protocol.reflect.StructureModifier arg0, int arg1,    java.lang.Object arg2) {
    Linkage link = Linkage.cells.get(15);
    if (link == null) {
      try {
        link = Linkage.keep(15, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     writeSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(15, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.reflect.StructureModifier) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(arg0, arg1, arg2);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 16; modifier lookup for the age setter.
   */
  private static   com.comphenix.protocol.reflect.StructureModifier writeAgeModifierOf(   com.comphenix.protocol.events.PacketContainer receiver) {
    Linkage link = Linkage.cells.get(16);
    if (link == null) {
      try {
        link = Linkage.keep(16, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     containerModifierSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(16, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.reflect.StructureModifier) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(receiver);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 17; container lookup for the age setter.
   */
  private static   com.comphenix.protocol.events.PacketContainer writeAgeContainer(   net.galrevik.packetwrapper.WrapperPlayServerUpdateTime receiver) {
    Linkage link = Linkage.cells.get(17);
    if (link == null) {
      try {
        link = Linkage.keep(17, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     wrapperSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(17, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.events.PacketContainer) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(receiver);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 18; boxes the age value before writeAgeField.
   */
  private static   java.lang.Long boxAge(long arg0) {
    Linkage link = Linkage.cells.get(18);
    if (link == null) {
      try {
        link = Linkage.keep(18, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     boxSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(18, (Object) null, error);
      }
    }
    try {
      return (   java.lang.Long) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(arg0);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 19; unboxes the age read by getAgeOfTheWorld.
   */
  private static   long unboxAge(   java.lang.Long arg0) {
    Linkage link = Linkage.cells.get(19);
    if (link == null) {
      try {
        link = Linkage.keep(19, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     unboxSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(19, (Object) null, error);
      }
    }
    try {
      return (long) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(arg0);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 20; raw field read for the age getter.
   */
  private static   java.lang.Object readAgeField(   com.comphenix.protocol.reflect.StructureModifier arg0, int arg1) {
    Linkage link = Linkage.cells.get(20);
    if (link == null) {
      try {
        link = Linkage.keep(20, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     readSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(20, (Object) null, error);
      }
    }
    try {
      return (   java.lang.Object) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(arg0, arg1);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 21; modifier lookup for the age getter.
   */
  private static   com.comphenix.protocol.reflect.StructureModifier readAgeModifierOf(   com.comphenix.protocol.events.PacketContainer receiver) {
    Linkage link = Linkage.cells.get(21);
    if (link == null) {
      try {
        link = Linkage.keep(21, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     containerModifierSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(21, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.reflect.StructureModifier) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(receiver);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 22; container lookup for the age getter.
   */
  private static   com.comphenix.protocol.events.PacketContainer readAgeContainer(   net.galrevik.packetwrapper.WrapperPlayServerUpdateTime receiver) {
    Linkage link = Linkage.cells.get(22);
    if (link == null) {
      try {
        link = Linkage.keep(22, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     wrapperSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(22, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.events.PacketContainer) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(receiver);
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
  /**
   * Slot 23, the last of the 24 cells; supplies the packet type for the constructor that wraps an
   * existing container.
   */
  private static   com.comphenix.protocol.PacketType linkPacketTypeCtor() {
    Linkage link = Linkage.cells.get(23);
    if (link == null) {
      try {
        link = Linkage.keep(23, Linkage.site(bootstrapHandle(), 
					     java.lang.invoke.MethodHandles.lookup(), 
					     "", 
					     noArgsSignature()), (LinkageError) null);
						 
      } catch (   java.lang.LinkageError error) {
        link = Linkage.keep(23, (Object) null, error);
      }
    }
    try {
      return (   com.comphenix.protocol.PacketType) ((   java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
    } catch (java.lang.Throwable t) {
      throw Linkage.pass(t);
    }
  }
  
}
