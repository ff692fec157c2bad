/*
 * Implements a slash subcommand that reads one string option from the event and sends it back as a
 * reply, making its option, reply and list calls through lazily linked method handles. A static
 * initializer fills an index table, then a table of strings decoded from Base64 by XOR or by a
 * Cipher, then a table of member references built from those strings. Each call helper resolves
 * its call site once through bootstrap, which parses a linkData entry, and caches the site or its
 * failure in Linkage.cells under a fixed slot. Because all the tables are static and each reads
 * the one before it, bootstrap depends on initInts, initStrings and initLinkData having run in
 * that order.
 */
package net.galrevik.modules.discord.commands.impl.test;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.dv8tion.jda.api.requests.restaction.WebhookMessageAction;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;

public class TestReply1Command extends SlashSubCommand {
	
	/**
	 * Holds 0 to 12, each at its own index; it is used as indices and constants everywhere, so it
	 * must be filled before any other table.
	 */
	private static int[] ints;
	/**
	 * Six member references, indexed by the number bootstrap parses from its name argument.
	 */
	private static String[] linkData;
	/**
	 * Twelve decoded strings: slot 0 is the name, 1 the description, 2 and 3 the option name and
	 * description, 4 the option key read in execute, 5 the separator for linkData entries, and 6
	 * to 11 the raw linkData entries.
	 */
	private static String[] strings;
	/**
	 * Field types for getter and setter lookups, indexed by the number in the third part of a
	 * linkData entry.
	 */
	private static Class[] linkClasses;
	
	static
	{
		// The order matters: initStrings reads ints, and initLinkData reads strings.
		initInts();
		initStrings();
		initLinkData();
	}
	
	/**
	 * Base64-decodes obj to UTF-8 text, then XORs each char with the key chars in turn, wrapping
	 * round; with a 3-char key, the 4th char uses keyChars[0] again.
	 */
	private static String decodeXor(String obj, String key)
	{
	    obj = new String(java.util.Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	    StringBuilder sb = new StringBuilder();
	    char[] keyChars = key.toCharArray();
	    int i = ints[0];
	    for (char c : obj.toCharArray()) {
	        sb.append((char) (c ^ keyChars[i % keyChars.length]));
	        i++;
	    }
	    return String.valueOf(sb);
	}
	
	@Override
	public void execute(User user, InteractionHook hook, SlashCommandEvent event) {

		// Reads the option named strings[4], takes its string value and builds a reply on the
		// hook; nothing is sent yet.
		WebhookMessageAction reply = createReply(hook, getString(getOption(event, strings[ints[4]])));

		// sendReply submits the reply built above through its own linked handle.
		sendReply(reply);

	}
	
	// Resolves an encoded member reference from linkData into a constant call site.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException
	{
		// s is a decimal index into linkData; the entry is split on strings[5] into class name,
		// member name, method descriptor or linkClasses index, and a fourth part whose length only
		// selects the lookup kind.
		try {
			String[] split = linkData[Integer.parseInt(s)].split(strings[ints[5]]);
			Class<?> classIn = Class.forName(split[ints[0]]);
			String name = split[ints[1]];
			
			MethodHandle methodHandle = null;
			
			// By length of the fourth part: 0 or 1 gives a static method, 2 a virtual method, 3 an
			// instance getter, 4 a static getter, 5 an instance setter, and anything longer a
			// static setter.
			int length = split[ints[3]].length();
			if(length <= ints[2]) 
			{
				// The third part is read as a JVM method descriptor, resolved against this class's
				// loader.
				MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[2]], TestReply1Command.class.getClassLoader());
				if(length == ints[2]) 
				{
					methodHandle = lookup.findVirtual(classIn, name, methodDesc);
				}
				else 
				{
					methodHandle = lookup.findStatic(classIn, name, methodDesc);
				}
			}
			else 
			{
				// For field lookups the third part is an index into linkClasses, which has a
				// single entry, so only 0 resolves.
				Class typeLookup = linkClasses[Integer.parseInt(split[ints[2]])];
				if(length == ints[3])
				{
					methodHandle = lookup.findGetter(classIn, name, typeLookup);
				}
				else if(length == ints[4]) 
				{
					methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
				}
				else if(length == ints[5])
				{
					methodHandle = lookup.findSetter(classIn, name, typeLookup);
				}
				else
				{
					methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
				}		
			}
			// A ConstantCallSite fixes the target for good; Linkage.site then checks that its type
			// equals the type the caller asked for.
			return new ConstantCallSite(methodHandle);
		}
		catch(Exception ex) 
		{
			// On any failure the trace is printed and null returned; Linkage.site rejects null as
			// not a CallSite and raises BootstrapMethodError.
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public String getDescription() {
		return strings[ints[1]];
	}
	
	private static void initStrings()
	{
		// ints[12] is 12, one slot for each string set below.
		strings = new String[ints[12]];
		// Each slot is decoded once at class load; decryptDes and decryptCipher return null on
		// failure, which leaves that slot null.
		strings[ints[0]] = decryptDes("", "");
		strings[ints[1]] = decryptDes("", "");
		strings[ints[2]] = decodeXor("", "");
		strings[ints[3]] = decryptCipher("", "");
		strings[ints[4]] = decryptCipher("", "");
		strings[ints[5]] = decryptDes("", "");
		strings[ints[6]] = decryptDes("", "");
		strings[ints[7]] = decodeXor("", "");
		strings[ints[8]] = decodeXor("", "");
		strings[ints[9]] = decryptCipher("", "");
		strings[ints[10]] = decryptCipher("", "");
		strings[ints[11]] = decryptDes("", "");
	}

	@Override
	public List<OptionData> initSubOptionData() {
		// A one-element array; the option is marked required because ints[1] != 0 is true.
		OptionData[] datas = new OptionData[ints[1]];
		// The option type comes from linked slot 5 rather than a constant.
		datas[ints[0]] = new OptionData(getOptionType(), strings[ints[2]], strings[ints[3]], ints[1] != 0);
		return toList(datas);
	}
	
	public TestReply1Command(SlashCommand mainCommand) {
		super(mainCommand);
	}
	
	private static void initInts()
	{
		// Each entry equals its index, so ints[k] is simply k for k from 0 to 12.
		ints = new int[13];
		ints[0] = 0;
		ints[1] = 1;
		ints[2] = 2;
		ints[3] = 3;
		ints[4] = 4;
		ints[5] = 5;
		ints[6] = 6;
		ints[7] = 7;
		ints[8] = 8;
		ints[9] = 9;
		ints[10] = 10;
		ints[11] = 11;
		ints[12] = 12;
	}
	
	@Override
	public String getName() {
		return strings[ints[0]];
	}

	@Override
	public List<String> initAliases() {
		// No aliases; a new empty list is returned on each call.
		return new ArrayList<>();
	}
	
	/**
	 * Hashes the key with MessageDigest, uses the whole digest as the secret key, then
	 * Base64-decodes obj and decrypts it.
	 */
	private static String decryptCipher(String obj, String key)
	{
		try
		{
	        SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
	        Cipher des = Cipher.getInstance("");
	        // Mode 2 is Cipher.DECRYPT_MODE.
	        des.init(ints[2], secretKey);
	        return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch(Exception ex) 
		{  
			ex.printStackTrace();
			return null;
		}
	}
	
	private static String decryptDes(String obj, String key)
	{
		try
		{
	        // The digest is cut to its first 8 bytes (ints[8]), the key length DES takes.
	        SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
	        Cipher des = Cipher.getInstance("DES");
	        des.init(ints[2], secretKey);
	        return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch(Exception ex) 
		{  
			ex.printStackTrace();
			return null;
		}
	}
	
	@Override
	public boolean isEphemeral() {
		// Always true, so the reply is visible only to the user who ran the command.
		return ints[1] != 0;
	}

	private static void initLinkData()
	{
		linkData = new String[ints[6]];
		// Entries are filled out of order; each linkData index takes a fixed string slot, e.g.
		// linkData[4] gets strings[6].
		linkData[ints[4]] = strings[ints[6]];
		linkData[ints[2]] = strings[ints[7]];
		linkData[ints[3]] = strings[ints[8]];
		linkData[ints[1]] = strings[ints[9]];
		linkData[ints[5]] = strings[ints[10]];
		linkData[ints[0]] = strings[ints[11]];
		// One field type, so the only valid index in a field entry is 0.
		linkClasses = new Class[ints[1]];
		linkClasses[ints[0]] = OptionType.class;
	}
	
	private static void sendReply(WebhookMessageAction reply) 
	{
		// Slot 0; the first caller links it, and keep's compareAndSet makes racing threads share
		// whichever Linkage was stored first.
		Linkage linked = Linkage.cells.get(0);
		
		if(linked == null)
		{
			try
			{
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendReplyDescriptor()), null);
			}
			catch(LinkageError error)
			{
				// A LinkageError is cached as well, so later calls rethrow it from get without
				// trying to link again.
				linked = Linkage.keep(0, null, error);
			}
		}
		
		try
		{
			((CallSite)linked.get()).getTarget().invokeExact(reply);;
		}
		catch(Throwable thrown)
		{
			// pass rethrows any Throwable unchanged, checked ones included, without wrapping it.
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodHandle bootstrapHandle()
	{
		// Slot 1 caches the handle to bootstrap itself, shared by every call helper.
		Linkage linked = Linkage.cells.get(1);
				
		if(linked == null)
		{
			try
			{
				// Finds a static method on this class by name with type (Lookup, String,
				// MethodType)CallSite.
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TestReply1Command.class, "", bootstrapDescriptor()), null);
			}
			catch(ReflectiveOperationException error)
			{
				// failure turns the reflective exception into a matching LinkageError so it can be
				// cached and rethrown like the others.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			}
			catch(LinkageError error)
			{
				linked = Linkage.keep(1, null, error);
			}
		}
		
		// get throws the cached error if the lookup failed.
		return (MethodHandle)linked.get();
	}
	
	private static MethodType bootstrapDescriptor()
	{
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}
	
	private static MethodType sendReplyDescriptor()
	{
		Class<?>[] parameters = {WebhookMessageAction.class};
		// Gives (WebhookMessageAction)void, which must match the invokeExact in sendReply exactly.
		return MethodType.methodType(void.class, parameters);
	}
	
	private static WebhookMessageAction createReply(InteractionHook hook, String content) 
	{
		Linkage linked = Linkage.cells.get(2);
		
		if(linked == null)
		{
			try
			{
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createReplyDescriptor()), null);
			}
			catch(LinkageError error)
			{
				linked = Linkage.keep(2, null, error);
			}
		}
		
		try
		{
			// invokeExact needs the exact static type (InteractionHook,
			// String)WebhookMessageAction; the cast supplies the return type.
			return (WebhookMessageAction)((CallSite)linked.get()).getTarget().invokeExact(hook, content);
		}
		catch(Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType createReplyDescriptor()
	{
		Class<?>[] parameters = {InteractionHook.class, String.class};
		return MethodType.methodType(WebhookMessageAction.class, parameters);
	}
	
	private static String getString(OptionMapping option) 
	{
		// Slot 3, linked and cached the same way as the other helpers.
		Linkage linked = Linkage.cells.get(3);
		
		if(linked == null)
		{
			try
			{
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStringDescriptor()), null);
			}
			catch(LinkageError error)
			{
				linked = Linkage.keep(3, null, error);
			}
		}
		
		try
		{
			return (String)((CallSite)linked.get()).getTarget().invokeExact(option);
		}
		catch(Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType getStringDescriptor()
	{
		Class<?>[] parameters = {OptionMapping.class};
		return MethodType.methodType(String.class, parameters);
	}
	
	private static OptionMapping getOption(SlashCommandEvent event, String name) 
	{
		// Slot 4; the target takes the event and an option name.
		Linkage linked = Linkage.cells.get(4);
		
		if(linked == null)
		{
			try
			{
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getOptionDescriptor()), null);
			}
			catch(LinkageError error)
			{
				linked = Linkage.keep(4, null, error);
			}
		}
		
		try
		{
			return (OptionMapping)((CallSite)linked.get()).getTarget().invokeExact(event, name);
		}
		catch(Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType getOptionDescriptor()
	{
		Class<?>[] parameters = {SlashCommandEvent.class, String.class};
		return MethodType.methodType(OptionMapping.class, parameters);
	}
	
	private static OptionType getOptionType() 
	{
		// Slot 5; the target takes no arguments.
		Linkage linked = Linkage.cells.get(5);
		
		if(linked == null)
		{
			try
			{
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getOptionTypeDescriptor()), null);
			}
			catch(LinkageError error)
			{
				linked = Linkage.keep(5, null, error);
			}
		}
		
		try
		{
			// With no arguments the linked target can only be a static method or a static getter.
			return (OptionType)((CallSite)linked.get()).getTarget().invokeExact();
		}
		catch(Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType getOptionTypeDescriptor()
	{
		Class<?>[] parameters = {};
		return MethodType.methodType(OptionType.class, parameters);
	}
	
	private static List toList(Object[] elements) 
	{
		Linkage linked = Linkage.cells.get(6);
		
		if(linked == null)
		{
			try
			{
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toListDescriptor()), null);
			}
			catch(LinkageError error)
			{
				linked = Linkage.keep(6, null, error);
			}
		}
		
		try
		{
			// The cast to raw List is what lets invokeExact see the return type List.
			return (List)((CallSite)linked.get()).getTarget().invokeExact(elements);
		}
		catch(Throwable thrown)
		{
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType toListDescriptor()
	{
		Class<?>[] parameters = {Object[].class};
		return MethodType.methodType(List.class, parameters);
	}
	
	// Caches a resolved call site (or its linkage error) per call slot.
	private static final class Linkage
	{		
		
		/**
		 * Seven slots: 0 sendReply, 1 the bootstrap handle, 2 createReply, 3 getString, 4
		 * getOption, 5 getOptionType, 6 toList.
		 */
		static final AtomicReferenceArray<Linkage> cells
	    	= new AtomicReferenceArray<>(7);

		/**
		 * Holds a CallSite or MethodHandle; it is ignored whenever error is set.
		 */
		final Object value;
		final LinkageError error;
		
		Linkage(Object value, LinkageError error)
		{
			this.value = value;
			this.error = error;
		}
		
		static Linkage keep(int cell, Object value, LinkageError error)
		{
			// Only the first Linkage stored in a cell is kept; later callers read back the
			// existing one, so every thread sees the same result.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}
		
		Object get()
		{
			if(error != null)
			{
				// The same error instance is rethrown on every call.
				throw error;
			}
			return value;
		}
		
		static Object site(MethodHandle bootstrap, Object... arguments) 
		{
	        try 
	        {
	            // The arguments are lookup, name and type, so arguments[2] is the requested
	            // MethodType.
	            Object made = bootstrap.invokeWithArguments(arguments);
	            if (!(made instanceof CallSite)) 
	            {
	                throw new ClassCastException();
	            }
	            // A target of a different type would fail later in invokeExact; checking it here
	            // turns that into a linkage failure.
	            if (!((CallSite)made).getTarget().type().equals(arguments[2])) 
	            {
	               throw new WrongMethodTypeException();
	            }
	            return made;
	        } 
	        catch (Error e) 
	        {
	            // Errors pass through unchanged; any other Throwable is wrapped in a
	            // BootstrapMethodError.
	            throw e;
	        } 
	        catch (Throwable ex) 
	        {
	            throw new BootstrapMethodError(ex);
	        }
		}
		
		static Object constant(MethodHandle bootstrap, Object... arguments) {
	        try 
	        {
	        	// Runs bootstrap only when it takes at least two parameters and the first is
	        	// Lookup, then passes its result through an identity handle for the class in
	        	// arguments[2], which converts it to that type.
	        	if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class)
	        	{
	        		return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
	        	}
				throw new BootstrapMethodError();
	        } 
	        catch (Error e) 
	        {
	            throw e;
	        } 
	        catch (Throwable ex) 
	        {
	            throw new BootstrapMethodError(ex);
	        }
		}

		/**
		 * Returns the cause if it already is a LinkageError; otherwise maps IllegalAccessException
		 * to IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
		 * to NoSuchFieldError, and anything else to IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException thrown)
		{
			if(thrown.getCause() instanceof LinkageError) 
			{
				return (LinkageError)thrown.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(thrown.getMessage()); 
			if(thrown instanceof IllegalAccessException) 
			{
				error = new IllegalAccessError(thrown.getMessage());
			} 
			if(thrown instanceof NoSuchMethodException)
			{
				error = new NoSuchMethodError(thrown.getMessage());
			} 
			if(thrown instanceof NoSuchFieldException)
			{
				error = new NoSuchFieldError(thrown.getMessage());
			}
			// The cause is the exception's own cause if it has one, else the exception itself.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}
		
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
		{
			// The cast to T is erased, so the throwable leaves as it is; the RuntimeException
			// return type lets callers write throw pass(...) so the compiler sees the path end.
			throw (T) thrown;
		}			
	}
}
