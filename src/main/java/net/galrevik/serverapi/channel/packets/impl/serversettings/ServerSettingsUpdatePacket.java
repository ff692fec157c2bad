/*
 * Carries one named server setting as a BSON Document and, when received, updates the setting
 * adapter's cache with it. readFromDocument and createDocument map the name and a nested setting
 * document to and from keys held in STRINGS. received builds a finder from the name, reaches the
 * cache through the core, adapter handler and setting adapter, and then either passes the cached
 * object to applyDocument or puts the incoming setting into the cache. Every outside call goes
 * through a private static wrapper that links a call site on first use, through bootstrap and the
 * linkNames table, and keeps it in a Linkage cell. The static initializer must fill CONSTANTS,
 * then STRINGS, then linkNames before any wrapper runs.
 */
package net.galrevik.serverapi.channel.packets.impl.serversettings;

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

import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.AdapterCache;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ServerSettingAdapter;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

public class ServerSettingsUpdatePacket extends ChannelPacket {
	/**
	 * Integer table filled by initIntConstants; the other initializers use it for array sizes and
	 * indexes, and the decoders use it for their start index, DES key length and Cipher mode.
	 */
	private static int[] CONSTANTS;
	/**
	 * Decoded strings: document keys, finder keys, the link-entry separator at index 7, and the
	 * entries that initLinkTargets copies into linkNames.
	 */
	private static String[] STRINGS;
	/**
	 * Link entries indexed by bootstrap's numeric name argument; each splits into owner class,
	 * member name, descriptor or linkClasses index, and an operation marker.
	 */
	private static String[] linkNames;
	/**
	 * Field types for getter and setter links, picked by the numeric third part of a link entry.
	 */
	private static Class<?>[] linkClasses;

	/**
	 * Cache key that received builds its finder from; it is written to and read from the document
	 * next to the setting.
	 */
	public String name;
	public ServerSetting serverSetting;

	static {
		// Order matters: initStrings and initLinkTargets index through CONSTANTS, and
		// initLinkTargets copies STRINGS entries, so any other order would hit a null array.
		initIntConstants();
		initStrings();
		initLinkTargets();
	}

	/**
	 * Fills this packet in place and returns it: the name is read as a string under key
	 * STRINGS[0], and a fresh ServerSetting is filled from the sub-document under STRINGS[1];
	 * cells 38, 40 and 41 belong to these call positions.
	 */
	@Override
	public ServerSettingsUpdatePacket readFromDocument(Document document) {
		this.name = getDocumentString(38, document, STRINGS[0]);
		this.serverSetting = readSetting(40, new ServerSetting(), getSubDocument(41, STRINGS[1], document));
		return this;
	}

	/**
	 * Builds a new Document with the name under STRINGS[2] and the setting, turned into its own
	 * Document, nested under STRINGS[3]; the Document returned by the first append is the one the
	 * second append extends.
	 */
	@Override
	public Document createDocument() {
		Document document = appendToDocument(28, new Document(), STRINGS[2], this.name);
		Document settingDocument = toDocument(30, this.serverSetting);
		return appendToDocument(27, document, STRINGS[3], settingDocument);
	}

	/**
	 * Returns a new instance whose name and setting are both null.
	 */
	@Override
	public ChannelPacket emptyPacket() {
		return new ServerSettingsUpdatePacket();
	}

	/**
	 * If the cache target reports a match for the name's finder, the cached object is fetched and
	 * handed to applyDocument together with the incoming setting turned into a Document, so it is
	 * not replaced; otherwise the incoming setting is put into the cache under that finder. The
	 * core-to-cache chain is resolved afresh in each branch, and every call position has its own
	 * cell number.
	 */
	@Override
	public void received() {
		if (cacheContains(0, getCache(2, getServerSettingAdapter(3, getAdapterHandler(4, getCore(5)))), createFinder(6, STRINGS[4], this.name))) {
			ServerSetting databaseServerSetting = (ServerSetting) cacheGet(9, getCache(10, getServerSettingAdapter(11, getAdapterHandler(12, getCore(13)))), createFinder(14, STRINGS[5], this.name));
			applyDocument(8, databaseServerSetting, toDocument(16, this.serverSetting));
		} else {
			cachePut(18, getCache(19, getServerSettingAdapter(20, getAdapterHandler(21, getCore(22)))), createFinder(23, STRINGS[6], this.name), this.serverSetting);
		}
	}

	// Resolves a link target from the link table: owner, member name, descriptor or field type index, and an operation marker whose length selects the lookup kind.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String arg, MethodType type) throws IllegalAccessException, NoSuchMethodException {
		try {
			// The numeric name argument picks the entry, and STRINGS[7] is the separator. A
			// non-numeric argument, an entry with fewer than four parts or an unknown class throws
			// here and ends up in the catch.
			String[] parts = linkNames[Integer.parseInt(arg)].split(STRINGS[7]);
			Class<?> owner = Class.forName(parts[0]);
			String name = parts[1];
			MethodHandle target;
			// Marker length picks the kind: 1 or less gives findStatic and 2 gives findVirtual,
			// with a method descriptor in part three; 3 is a getter, 4 a static getter, 5 a setter
			// and anything longer a static setter, with part three indexing linkClasses. For
			// example a marker of length 2 resolves an instance method whose handle takes the
			// receiver as its first argument.
			int op = parts[3].length();
			if (op <= 2) {
				// Class names in the descriptor are resolved against this class's loader.
				MethodType mtd = MethodType.fromMethodDescriptorString(parts[2], ServerSettingsUpdatePacket.class.getClassLoader());
				if (op == 2) {
					target = lookup.findVirtual(owner, name, mtd);
				} else {
					target = lookup.findStatic(owner, name, mtd);
				}
			} else {
				Class<?> fieldType = linkClasses[Integer.parseInt(parts[2])];
				if (op == 3) {
					target = lookup.findGetter(owner, name, fieldType);
				} else if (op == 4) {
					target = lookup.findStaticGetter(owner, name, fieldType);
				} else if (op == 5) {
					target = lookup.findSetter(owner, name, fieldType);
				} else {
					target = lookup.findStaticSetter(owner, name, fieldType);
				}
			}

			// A constant site never relinks, so each Linkage cell keeps one fixed target for the
			// life of the class.
			return new ConstantCallSite(target);
		} catch (Exception ex) {
			// On any failure the trace is printed and null returned; Linkage.site then rejects the
			// null with a BootstrapMethodError, which the calling wrapper keeps in its cell and
			// rethrows on every later call.
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Every wrapper below follows this pattern: read the cell; if it is empty, link a site through
	 * bootstrap with the expected MethodType and keep it, or keep the LinkageError; then call the
	 * target with invokeExact. A cell number must be below 42 and serve one wrapper type only,
	 * because invokeExact throws WrongMethodTypeException when the cached site's type differs from
	 * the call's.
	 */
	private static boolean cacheContains(int cell, AdapterCache cache, Finder finder) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				// If two threads link at once, keep stores only the first Linkage, and both
				// threads go on with that one.
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cacheContainsType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			// The (boolean) cast makes the call type exactly (AdapterCache, Finder)boolean, as
			// invokeExact requires.
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(cache, finder);
		} catch (Throwable thrown) {
			// pass rethrows whatever the target or a kept linkage error threw, checked or not,
			// without wrapping it; its return value is never produced.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Resolves the handle to this class's static bootstrap method once, in cell 1, which no
	 * wrapper uses. Reflective lookup failures become LinkageErrors through Linkage.failure and
	 * are kept, so each later link attempt rethrows the same error.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ServerSettingsUpdatePacket.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Gets the cache from the setting adapter; received reaches it at cells 2, 10 and 19, one per
	 * call position.
	 */
	private static AdapterCache getCache(int cell, ServerSettingAdapter adapter) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCacheType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Gets the setting adapter from the adapter handler, as the second step of the chain in
	 * received.
	 */
	private static ServerSettingAdapter getServerSettingAdapter(int cell, AdapterHandler handler) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getServerSettingAdapterType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (ServerSettingAdapter) ((CallSite) linked.get()).getTarget().invokeExact(handler);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Gets the adapter handler from the core, as the first step after getCore.
	 */
	private static AdapterHandler getAdapterHandler(int cell, CloudBasedCore core) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getAdapterHandlerType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(core);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The type takes no argument, so the linked target can only be a static method or a static
	 * getter.
	 */
	private static CloudBasedCore getCore(int cell) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Builds the lookup key from a field-name string and the packet's name; received passes
	 * STRINGS[4], [5] or [6] as the first argument.
	 */
	private static Finder createFinder(int cell, String exp, String set) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createFinderType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Finder) ((CallSite) linked.get()).getTarget().invokeExact(exp, set);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The target type is (ServerSetting, Document)void, so invokeExact is called as a plain
	 * statement with no cast.
	 */
	private static void applyDocument(int cell, ServerSetting setting, Document document) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyDocumentType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(setting, document);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The (Object) cast gives invokeExact an Object return type that matches the site; the caller
	 * then casts the result to ServerSetting.
	 */
	private static Object cacheGet(int cell, AdapterCache cache, Finder finder) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cacheGetType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(cache, finder);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The setting is passed as Object so the call type matches the site's third parameter exactly.
	 */
	private static void cachePut(int cell, AdapterCache cache, Finder finder, Object set) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cachePutType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(cache, finder, set);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Appends one key and value and returns a Document, which createDocument feeds into the next
	 * append.
	 */
	private static Document appendToDocument(int cell, Document document, String exp, Object set) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendToDocumentType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, exp, set);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Turns a setting into a Document; createDocument uses it to serialize, and received uses it
	 * to feed applyDocument.
	 */
	private static Document toDocument(int cell, ServerSetting setting) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toDocumentType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Document) ((CallSite) linked.get()).getTarget().invokeExact(setting);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The key is typed Object here, so the linked target must also take Object, or the type check
	 * in Linkage.site fails.
	 */
	private static String getDocumentString(int cell, Document document, Object set) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getDocumentStringType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, set);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Fills the given setting from a document and returns a ServerSetting, which readFromDocument
	 * stores.
	 */
	private static ServerSetting readSetting(int cell, ServerSetting setting, Document document) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readSettingType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact(setting, document);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Arguments come key first, then the parent document, as in getSubDocumentType.
	 */
	private static Document getSubDocument(int cell, String exp, Document set) {
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getSubDocumentType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Document) ((CallSite) linked.get()).getTarget().invokeExact(exp, set);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Lookup, String and MethodType to CallSite is the bootstrap shape, and bootstrap's own
	 * signature must match it for findStatic to succeed.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] ptypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, ptypes);
	}

	/**
	 * Each builder from here on gives the exact type one wrapper links against, and it must match
	 * that wrapper's invokeExact arguments and cast, or linking or the call fails.
	 */
	private static MethodType cacheContainsType() {
		Class<?>[] ptypes = new Class[]{AdapterCache.class, Finder.class};
		return MethodType.methodType(Boolean.TYPE, ptypes);
	}

	private static MethodType getCacheType() {
		Class<?>[] ptypes = new Class[]{ServerSettingAdapter.class};
		return MethodType.methodType(AdapterCache.class, ptypes);
	}

	private static MethodType getServerSettingAdapterType() {
		Class<?>[] ptypes = new Class[]{AdapterHandler.class};
		return MethodType.methodType(ServerSettingAdapter.class, ptypes);
	}

	private static MethodType getAdapterHandlerType() {
		Class<?>[] ptypes = new Class[]{CloudBasedCore.class};
		return MethodType.methodType(AdapterHandler.class, ptypes);
	}

	private static MethodType getCoreType() {
		Class<?>[] ptypes = new Class[0];
		return MethodType.methodType(CloudBasedCore.class, ptypes);
	}

	private static MethodType createFinderType() {
		Class<?>[] ptypes = new Class[]{String.class, String.class};
		return MethodType.methodType(Finder.class, ptypes);
	}

	private static MethodType applyDocumentType() {
		Class<?>[] ptypes = new Class[]{ServerSetting.class, Document.class};
		return MethodType.methodType(Void.TYPE, ptypes);
	}

	private static MethodType cacheGetType() {
		Class<?>[] ptypes = new Class[]{AdapterCache.class, Finder.class};
		return MethodType.methodType(Object.class, ptypes);
	}

	private static MethodType cachePutType() {
		Class<?>[] ptypes = new Class[]{AdapterCache.class, Finder.class, Object.class};
		return MethodType.methodType(Void.TYPE, ptypes);
	}

	private static MethodType appendToDocumentType() {
		Class<?>[] ptypes = new Class[]{Document.class, String.class, Object.class};
		return MethodType.methodType(Document.class, ptypes);
	}

	private static MethodType toDocumentType() {
		Class<?>[] ptypes = new Class[]{ServerSetting.class};
		return MethodType.methodType(Document.class, ptypes);
	}

	private static MethodType getDocumentStringType() {
		Class<?>[] ptypes = new Class[]{Document.class, Object.class};
		return MethodType.methodType(String.class, ptypes);
	}

	private static MethodType readSettingType() {
		Class<?>[] ptypes = new Class[]{ServerSetting.class, Document.class};
		return MethodType.methodType(ServerSetting.class, ptypes);
	}

	private static MethodType getSubDocumentType() {
		Class<?>[] ptypes = new Class[]{String.class, Document.class};
		return MethodType.methodType(Document.class, ptypes);
	}

	/**
	 * Base64-decodes the input as UTF-8, then XORs each character with a key character, cycling
	 * through the key. pos and index start at the same value and step together, so with a
	 * three-character key the character at index 4 uses key[4 % 3], that is key[1].
	 */
	private static String decryptXor(String input, String exp) {
		String result = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] key = exp.toCharArray();
		int pos = CONSTANTS[0];
		char[] chars = result.toCharArray();
		int length = chars.length;
		int index = CONSTANTS[0];

		while(index < length) {
			char ch = chars[index];
			sb.append((char) (ch ^ key[pos % key.length]));
			++pos;
			++index;
		}

		return String.valueOf(sb);
	}

	/**
	 * Uses the whole message digest of the key string as the secret key and decrypts the Base64
	 * input; CONSTANTS[2] is 2, Cipher.DECRYPT_MODE. On failure it prints the trace and returns
	 * null, which leaves that STRINGS slot null.
	 */
	private static String decryptDesRaw(String input, String exp) {
		try {
			SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(exp.getBytes(StandardCharsets.UTF_8)), "");
			Cipher decryptionCipher = Cipher.getInstance("");
			decryptionCipher.init(CONSTANTS[2], key);
			return new String(decryptionCipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Like decryptDesRaw, but Arrays.copyOf cuts or zero-pads the digest to CONSTANTS[10] bytes
	 * before it becomes a DES key.
	 */
	private static String decryptDes(String input, String exp) {
		try {
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(exp.getBytes(StandardCharsets.UTF_8)), CONSTANTS[10]), "DES");
			Cipher decryptionCipher = Cipher.getInstance("DES");
			decryptionCipher.init(CONSTANTS[2], key);
			return new String(decryptionCipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies STRINGS entries into linkNames slots chosen through CONSTANTS; on most lines the two
	 * indexes differ, so changing a string's slot or a constant changes which member a cell links
	 * to.
	 */
	private static void initLinkTargets() {
		linkNames = new String[CONSTANTS[8]];
		linkNames[CONSTANTS[9]] = STRINGS[CONSTANTS[10]];
		linkNames[CONSTANTS[0]] = STRINGS[CONSTANTS[11]];
		linkNames[CONSTANTS[6]] = STRINGS[CONSTANTS[12]];
		linkNames[CONSTANTS[13]] = STRINGS[CONSTANTS[13]];
		linkNames[CONSTANTS[3]] = STRINGS[CONSTANTS[14]];
		linkNames[CONSTANTS[15]] = STRINGS[CONSTANTS[16]];
		linkNames[CONSTANTS[11]] = STRINGS[CONSTANTS[15]];
		linkNames[CONSTANTS[12]] = STRINGS[CONSTANTS[17]];
		linkNames[CONSTANTS[17]] = STRINGS[CONSTANTS[9]];
		linkNames[CONSTANTS[7]] = STRINGS[CONSTANTS[18]];
		linkNames[CONSTANTS[19]] = STRINGS[CONSTANTS[19]];
		linkNames[CONSTANTS[10]] = STRINGS[CONSTANTS[20]];
		linkNames[CONSTANTS[20]] = STRINGS[CONSTANTS[8]];
		linkNames[CONSTANTS[14]] = STRINGS[CONSTANTS[21]];
		linkNames[CONSTANTS[5]] = STRINGS[CONSTANTS[22]];
		linkNames[CONSTANTS[18]] = STRINGS[CONSTANTS[23]];
		linkNames[CONSTANTS[2]] = STRINGS[CONSTANTS[24]];
		linkNames[CONSTANTS[16]] = STRINGS[CONSTANTS[25]];
		linkNames[CONSTANTS[1]] = STRINGS[CONSTANTS[26]];
		linkNames[CONSTANTS[4]] = STRINGS[CONSTANTS[27]];
		// Two field types, which getter and setter link entries name by index.
		linkClasses = new Class<?>[CONSTANTS[2]];
		linkClasses[CONSTANTS[1]] = ServerSetting.class;
		linkClasses[CONSTANTS[0]] = String.class;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ServerSetting getServerSetting() {
		return this.serverSetting;
	}

	public void setServerSetting(ServerSetting serverSetting) {
		this.serverSetting = serverSetting;
	}

	public ServerSettingsUpdatePacket() {
	}

	/**
	 * Decodes each entry into the STRINGS slot chosen through CONSTANTS, in an order different
	 * from the slot order; all three decoders read CONSTANTS, which is why initIntConstants runs
	 * first.
	 */
	private static void initStrings() {
		STRINGS = new String[CONSTANTS[28]];
		STRINGS[CONSTANTS[0]] = decryptXor("", "");
		STRINGS[CONSTANTS[1]] = decryptDesRaw("", "");
		STRINGS[CONSTANTS[2]] = decryptDesRaw("", "");
		STRINGS[CONSTANTS[3]] = decryptDes("", "");
		STRINGS[CONSTANTS[4]] = decryptDes("", "");
		STRINGS[CONSTANTS[5]] = decryptXor("", "");
		STRINGS[CONSTANTS[6]] = decryptDesRaw("", "");
		STRINGS[CONSTANTS[7]] = decryptXor("", "");
		STRINGS[CONSTANTS[10]] = decryptDes("", "");
		STRINGS[CONSTANTS[11]] = decryptDesRaw("", "");
		STRINGS[CONSTANTS[12]] = decryptDes("", "");
		STRINGS[CONSTANTS[13]] = decryptXor("", "");
		STRINGS[CONSTANTS[14]] = decryptXor("", "");
		STRINGS[CONSTANTS[16]] = decryptDesRaw("", "");
		STRINGS[CONSTANTS[15]] = decryptDesRaw("", "");
		STRINGS[CONSTANTS[17]] = decryptXor("", "");
		STRINGS[CONSTANTS[9]] = decryptXor("", "");
		STRINGS[CONSTANTS[18]] = decryptXor("", "");
		STRINGS[CONSTANTS[19]] = decryptDes("", "");
		STRINGS[CONSTANTS[20]] = decryptDesRaw("", "");
		STRINGS[CONSTANTS[8]] = decryptXor("", "");
		STRINGS[CONSTANTS[21]] = decryptXor("", "");
		STRINGS[CONSTANTS[22]] = decryptXor("", "");
		STRINGS[CONSTANTS[23]] = decryptXor("", "");
		STRINGS[CONSTANTS[24]] = decryptDesRaw("", "");
		STRINGS[CONSTANTS[25]] = decryptDes("", "");
		STRINGS[CONSTANTS[26]] = decryptXor("", "");
		STRINGS[CONSTANTS[27]] = decryptDes("", "");
	}

	private static void initIntConstants() {
		// Size 29 covers indexes 0 to 28, and CONSTANTS[28] in turn sizes STRINGS.
		CONSTANTS = new int[29];
		// In these expressions + and - bind tighter than ^, so an unparenthesized a + b ^ c + d
		// XORs two sums; on this line the parentheses make & apply last.
		CONSTANTS[0] = (104 + 85 - 92 + 45 ^ 87 + 115 - 115 + 66) & (113 ^ 118 ^ (54 ^ 38) ^ -" ".length());
		// The lengths of space-only strings give 1, 2 and 3.
		CONSTANTS[1] = " ".length();
		CONSTANTS[2] = "  ".length();
		CONSTANTS[3] = "   ".length();
		CONSTANTS[4] = 119 ^ 115;
		CONSTANTS[5] = 63 ^ 125 ^ (231 ^ 160);
		CONSTANTS[6] = 187 + 150 - 273 + 126 ^ 178 + 19 - 31 + 18;
		CONSTANTS[7] = 4 ^ 40 ^ (9 ^ 34);
		CONSTANTS[8] = 82 ^ 70;
		CONSTANTS[9] = 176 ^ 160;
		CONSTANTS[10] = 163 + 62 - 58 + 16 ^ 96 + 171 - 103 + 27;
		CONSTANTS[11] = 81 ^ 88;
		CONSTANTS[12] = 39 ^ 45;
		CONSTANTS[13] = 34 ^ 41;
		CONSTANTS[14] = 46 + 75 - 28 + 37 ^ 118 + 132 - 141 + 33;
		CONSTANTS[15] = 207 ^ 154 ^ (250 ^ 161);
		CONSTANTS[16] = 207 ^ 191 ^ (88 ^ 37);
		CONSTANTS[17] = 6 ^ 9;
		CONSTANTS[18] = 43 ^ 58;
		CONSTANTS[19] = 13 ^ 31;
		CONSTANTS[20] = 197 ^ 144 ^ (107 ^ 45);
		CONSTANTS[21] = 172 ^ 149 ^ (103 ^ 75);
		CONSTANTS[22] = 41 ^ 63;
		CONSTANTS[23] = 95 + 6 - 95 + 174 ^ 27 + 31 - 25 + 130;
		CONSTANTS[24] = 45 ^ 53;
		CONSTANTS[25] = 132 ^ 157;
		CONSTANTS[26] = 99 + 22 - 58 + 125 ^ 132 + 161 - 228 + 101;
		CONSTANTS[27] = 126 + 60 - 149 + 101 ^ 135 + 0 - 52 + 62;
		CONSTANTS[28] = 59 + 69 - 43 + 86 ^ 128 + 168 - 282 + 169;
	}

	// Lazily linked call sites, one cell per call position; a failed link is kept and rethrown on every use.
	private static final class Linkage {
		/**
		 * Holds 42 cells, so every cell number a wrapper passes must be from 0 to 41.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(42);
		/**
		 * A cell has either a value or an error: a CallSite for wrapper cells, or the bootstrap
		 * MethodHandle in cell 1.
		 */
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet writes only into an empty slot, so the first Linkage stored for a cell
		 * wins; reading the slot back gives a losing thread the winner's object, and every caller
		 * uses one call site.
		 */
		static Linkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		/**
		 * A kept error is thrown again, as the same instance, on every access, so a failed link is
		 * never retried.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * Calls the bootstrap with lookup, name and expected type, and accepts only a CallSite
		 * whose target type equals that expected type, objects[2]. The ClassCastException or
		 * WrongMethodTypeException thrown for a wrong result is caught below and wrapped in
		 * BootstrapMethodError, while Errors pass through unchanged.
		 */
		static Object site(MethodHandle bootstrap, Object... objects) {
			try {
				Object o = bootstrap.invokeWithArguments(objects);
				if (!(o instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite)o).getTarget().type().equals(objects[2])) {
					throw new WrongMethodTypeException();
				} else {
					return o;
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Accepts only a bootstrap with at least two parameters and a Lookup first, calls it, and
		 * passes the result through identity for the class in objects[2], which converts it to
		 * that type or fails; failures are wrapped as in site.
		 */
		static Object constant(MethodHandle bootstrap, Object... objects) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				} else {
					return MethodHandles.identity((Class<?>)objects[2]).invoke(bootstrap.invokeWithArguments(objects));
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * The unchecked cast to T lets any Throwable, checked ones included, leave methods that
		 * declare none; callers write throw pass(x) only so that the compiler accepts it.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable in) throws T {
			throw (T)in;
		}

		/**
		 * Maps a reflective exception to a LinkageError. A LinkageError cause is reused as it is;
		 * otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
		 * the matching Error and any other becomes IncompatibleClassChangeError, with the
		 * exception's cause, or the exception itself, set as the cause.
		 */
		static LinkageError failure(ReflectiveOperationException cause) {
			LinkageError failure = new IncompatibleClassChangeError(cause.getMessage());
			if (cause.getCause() instanceof LinkageError) {
				failure = (LinkageError)cause.getCause();
			} else {
				if (cause instanceof IllegalAccessException) {
					failure = new IllegalAccessError(cause.getMessage());
				}

				if (cause instanceof NoSuchMethodException) {
					failure = new NoSuchMethodError(cause.getMessage());
				}

				if (cause instanceof NoSuchFieldException) {
					failure = new NoSuchFieldError(cause.getMessage());
				}

				failure.initCause(cause.getCause() == null ? cause : cause.getCause());
			}

			return failure;
		}
	}
}
