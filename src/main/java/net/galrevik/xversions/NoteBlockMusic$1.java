/*
 * Fills a lookup table that maps InstructionParserPhase ordinals to small case numbers, built once
 * in the static initializer for a switch over that enum. The enum's value array, its constants,
 * their ordinals and the table itself are never touched directly: each use goes through its own
 * accessor, which links a method handle once through a bootstrap method and caches it in a Linkage
 * cell. The bootstrap, createCallSite, reads a delimited descriptor from bootstrapArgs, which is
 * copied from strings, and strings is filled by three decoders. The order of setup matters: every
 * table is indexed through ints, so initInts must run first, and initBootstrapData copies from
 * strings, so initStrings must run before it.
 */
package net.galrevik.xversions;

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

class NoteBlockMusic$1 {
/**
 * One slot per phase ordinal; a slot whose phase was not assigned below keeps the default 0.
 */
public static final int[] $SwitchMap$net$galrevik$xversions$NoteBlockMusic$InstructionParserPhase;
/**
 * Descriptor texts, chosen by the call-site name parsed as an index; each splits into owner class,
 * member name, a type field and a kind field whose length picks the kind of lookup.
 */
private static String[] bootstrapArgs;
/**
 * Small constants used as array sizes and indices everywhere in this class; ints[0], ints[1] and
 * ints[2] are 1, 2 and 3, taken from string lengths.
 */
private static int[] ints;
/**
 * Field types for getter and setter lookups, picked by a number in a descriptor's type field.
 */
private static Class[] classes;
/**
 * Decoded descriptor texts, copied into bootstrapArgs by initBootstrapData.
 */
private static String[] strings;

static {
// ints comes first because both later steps index through it.
initInts();
initStrings();
initBootstrapData();
// Sized from the linked value array, so the table has one slot per phase present at run time.
$SwitchMap$net$galrevik$xversions$NoteBlockMusic$InstructionParserPhase = new int[phaseValues().length];
// Phases missing at runtime are skipped
try {
// A missing constant makes its static getter lookup fail with NoSuchFieldException, which
// Linkage.failure turns into NoSuchFieldError; that error is kept in the cell, rethrown by get and
// caught here, so only that slot stays 0 and the remaining phases are still assigned.
switchMap1()[phaseOrdinal1( phaseConstant1() )] = ints[0];
} catch (NoSuchFieldError e) {
}
try {
// Each phase receives a different case number from ints[0] through ints[5]; the first receives
// ints[0], which is 1, so 0 can only mean unassigned.
switchMap2()[phaseOrdinal2( phaseConstant2() )] = ints[1];
} catch (NoSuchFieldError e) {
}
try {
switchMap3()[phaseOrdinal3( phaseConstant3() )] = ints[2];
} catch (NoSuchFieldError e) {
}
try {
switchMap4()[phaseOrdinal4( phaseConstant4() )] = ints[3];
} catch (NoSuchFieldError e) {
}
try {
switchMap5()[phaseOrdinal5( phaseConstant5() )] = ints[4];
} catch (NoSuchFieldError e) {
}
try {
switchMap6()[phaseOrdinal6( phaseConstant6() )] = ints[5];
} catch (NoSuchFieldError e) {
}
}

/**
 * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each character with a key
 * character, cycling through the key.
 */
private static String xorDecode(String encryptedStr, String decodeKey) {
byte[] bytes = Base64.getDecoder().decode( encryptedStr.getBytes(StandardCharsets.UTF_8) );
// The parameter is reused to hold the decoded text that the loop walks.
encryptedStr = new String( bytes, StandardCharsets.UTF_8 );
StringBuilder decoded = new StringBuilder();
char[] chars = decodeKey.toCharArray();
int keyValue = ints[6];
// keyValue starts at ints[6] and grows by one per character, so character i is XORed with
// key[(ints[6] + i) % key length].
for (char charAt : encryptedStr.toCharArray())
decoded.append( (char) (charAt ^ chars[keyValue++ % chars.length]) );
return String.valueOf( decoded );
}

/**
 * Hashes the key text, keeps the first ints[9] digest bytes as a DES key, and decrypts the
 * Base64-decoded data into UTF-8 text.
 */
private static String decryptDes(String encryptedData, String key) {
try {
MessageDigest instance = MessageDigest.getInstance( "" );
byte[] digest = instance.digest( key.getBytes( StandardCharsets.UTF_8 ) );
SecretKeySpec secretKeySpec = new SecretKeySpec( Arrays.copyOf( digest, ints[9] ), "DES" );
Cipher cipher = Cipher.getInstance( "DES" );
// ints[1] is 2, the value of Cipher.DECRYPT_MODE.
cipher.init( ints[1], secretKeySpec );
byte[] decrypt = cipher.doFinal( Base64.getDecoder().decode( encryptedData.getBytes( StandardCharsets.UTF_8 ) ) );
return new String( decrypt, StandardCharsets.UTF_8 );
} catch (Exception e) {
e.printStackTrace();
}
// Any failure prints its stack trace and yields null, which initStrings stores as it is.
return null;
}

/**
 * Bootstrap method: maps a call-site name to a field or method handle and binds it permanently.
 */
private static CallSite createCallSite(MethodHandles.Lookup lookup, String cstIndex, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
try {
// cstIndex is the call-site name, an index into bootstrapArgs; the descriptor is split on the
// delimiter held in strings[ints[6]].
String[] split = bootstrapArgs[Integer.parseInt(cstIndex)].split( strings[ints[6]] );
Class owner = Class.forName( split[ints[6]] );
String name = split[ints[0]];
String desc = split[ints[2]];
// Only the kind field's length matters, not its characters.
int lookupType = desc.length();
MethodHandle target = null;
if (lookupType <= ints[1]) {
MethodType type = MethodType.fromMethodDescriptorString( split[ints[1]], NoteBlockMusic$1.class.getClassLoader() );
target = lookupType == ints[1] ? lookup.findVirtual( owner, name, type ) : lookup.findStatic( owner, name, type );
} else {
// Longer kind fields treat split[ints[1]] as a number into classes: length 3 gives an instance
// getter, ints[3] a static getter, ints[4] an instance setter and any other length a static
// setter.
Class type = classes[Integer.parseInt( split[ints[1]] )];
if (lookupType == ints[2]) {
target = lookup.findGetter( owner, name, type );
} else if (lookupType == ints[3]) {
target = lookup.findStaticGetter( owner, name, type );
} else if (lookupType == ints[4]) {
target = lookup.findSetter( owner, name, type );
} else {
target = lookup.findStaticSetter( owner, name, type );
}
}
// A ConstantCallSite fixes the target, so each accessor links only once.
return new ConstantCallSite( target );
} catch (Exception e) {
// Reflective failures become the matching LinkageError through Linkage.failure; anything else is
// wrapped in BootstrapMethodError.
throw e instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) e) : new BootstrapMethodError(e);
}
}

/**
 * Fills each slot with the output of one of the three decoders; a decoder that fails leaves null
 * in its slot.
 */
private static void initStrings() {
strings = new String[ints[10]];
strings[ints[6]] = decryptDes( "", "" );
strings[ints[0]] = decryptDes( "", "" );
strings[ints[1]] = decryptCipher( "", "" );
strings[ints[2]] = decryptCipher( "", "" );
strings[ints[3]] = xorDecode( "", "" );
strings[ints[4]] = xorDecode( "", "" );
strings[ints[5]] = xorDecode( "", "" );
strings[ints[8]] = decryptDes( "", "" );
strings[ints[9]] = decryptDes( "", "" );
strings[ints[7]] = xorDecode( "", "" );
}

/**
 * Must run before any other initializer, since all of them read ints.
 */
private static void initInts() {
ints = new int[11];
ints[0] = " ".length();
ints[1] = "  ".length();
ints[2] = "   ".length();
// The remaining entries are computed from XOR expressions rather than written out.
ints[3] = 0x75 ^ 0x57 ^ (0x39 ^ 0x1F);
ints[4] = 0x46 ^ 0x4C ^ (0x27 ^ 0x28);
ints[5] = 0x2C ^ 0x56 ^ (0x10 ^ 0x6C);
ints[6] = (0x8F ^ 0x9A) & ~(0x67 ^ 0x72);
ints[7] = 0xC ^ 0x5;
ints[8] = 0x30 ^ 0x37;
ints[9] = 0x64 ^ 0x7B ^ (0x4A ^ 0x5D);
ints[10] = 3 ^ 9;
}

/**
 * Works like decryptDes, but the whole digest becomes the key instead of a truncated prefix.
 */
private static String decryptCipher(String encryptedStr, String key) {
try {
MessageDigest instance = MessageDigest.getInstance( "" );
byte[] bytes = key.getBytes( StandardCharsets.UTF_8 );
byte[] digest = instance.digest( bytes );
SecretKeySpec secretKeySpec = new SecretKeySpec( digest, "" );
Cipher cipher = Cipher.getInstance( "" );
// Decrypt mode again, since ints[1] is 2.
cipher.init( ints[1], secretKeySpec );
encryptedStr = new String( cipher.doFinal( Base64.getDecoder().decode( encryptedStr.getBytes( StandardCharsets.UTF_8 ) ) ), StandardCharsets.UTF_8 );
return encryptedStr;
} catch (Exception e) {
e.printStackTrace();
return null;
}
}

/**
 * Copies decoded texts into descriptor slots in a shuffled order; each slot index is the call-site
 * name that selects it in createCallSite.
 */
private static void initBootstrapData() {
bootstrapArgs = new String[ints[7]];
bootstrapArgs[ints[1]] = strings[ints[0]];
bootstrapArgs[ints[8]] = strings[ints[1]];
bootstrapArgs[ints[4]] = strings[ints[2]];
bootstrapArgs[ints[0]] = strings[ints[3]];
bootstrapArgs[ints[2]] = strings[ints[4]];
bootstrapArgs[ints[6]] = strings[ints[5]];
bootstrapArgs[ints[9]] = strings[ints[8]];
bootstrapArgs[ints[3]] = strings[ints[9]];
bootstrapArgs[ints[5]] = strings[ints[7]];
// Two field types, int[] and the phase enum, matching the values the table and constant accessors
// return.
classes = new Class[ints[1]];
classes[ints[6]] = int[].class;
classes[ints[0]] = NoteBlockMusic.InstructionParserPhase.class;
}

/**
 * Cell 0 holds the call site for the enum's value array; it is linked on the first call and reused
 * afterwards.
 */
private static NoteBlockMusic.InstructionParserPhase[] phaseValues() {
Linkage linked = Linkage.cells.get( 0 );
if (linked == null) {
try {
linked = Linkage.keep( 0, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseArrayType() ), null );
} catch (LinkageError error) {
// A linkage failure is kept too, so every later call rethrows the same error instead of linking
// again.
linked = Linkage.keep( 0, null, error );
}
}
try {
// invokeExact needs the cast and argument list to match the target type exactly; Linkage.site has
// already checked that the target has phaseArrayType.
return (NoteBlockMusic.InstructionParserPhase[]) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
// Throwables pass through unchanged, checked ones included, without being wrapped.
throw Linkage.pass( thrown );
}
}

/**
 * Cell 1 caches the bootstrap handle: a static method of this class with the bootstrapType shape,
 * as createCallSite has.
 */
private static MethodHandle bootstrapHandle() {
Linkage linked = Linkage.cells.get( 1 );
if (linked == null) {
try {
linked = Linkage.keep( 1, MethodHandles.lookup().findStatic( NoteBlockMusic$1.class, "", bootstrapType() ), null );
} catch (ReflectiveOperationException error) {
// Reflective lookup failures are turned into LinkageErrors so that they can be kept in the cell.
linked = Linkage.keep( 1, null, Linkage.failure( error ) );
} catch (LinkageError error) {
linked = Linkage.keep( 1, null, error );
}
}
// get rethrows a kept error instead of returning a handle.
return (MethodHandle) linked.get();
}

/**
 * (Lookup, String, MethodType) returning CallSite, the parameter list that createCallSite
 * declares.
 */
private static MethodType bootstrapType() {
Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
return MethodType.methodType( CallSite.class, parameters );
}

/**
 * Type for the value array accessor: no arguments, returns the phase array.
 */
private static MethodType phaseArrayType() {
Class<?>[] parameters = {};
return MethodType.methodType( NoteBlockMusic.InstructionParserPhase[].class, parameters );
}

/**
 * Type for each table accessor: no arguments, returns int[].
 */
private static MethodType intArrayType() {
Class<?>[] parameters = {};
return MethodType.methodType( int[].class, parameters );
}

/**
 * Type for each ordinal accessor: takes a phase, returns int.
 */
private static MethodType phaseToIntType() {
Class<?>[] parameters = {NoteBlockMusic.InstructionParserPhase.class};
return MethodType.methodType( int.class, parameters );
}

/**
 * Type for each constant accessor: no arguments, returns a phase.
 */
private static MethodType phaseType() {
Class<?>[] parameters = {};
return MethodType.methodType( NoteBlockMusic.InstructionParserPhase.class, parameters );
}

/**
 * Cell 2 links the table access for the first assignment; switchMap2 to switchMap6 use cells 5, 8,
 * 11, 14 and 17 the same way.
 */
private static int[] switchMap1() {
Linkage linked = Linkage.cells.get( 2 );
if (linked == null) {
try {
linked = Linkage.keep( 2, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", intArrayType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 2, null, error );
}
}
try {
return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

/**
 * Cell 3 links the ordinal lookup for the first assignment; the phase is passed straight to the
 * linked target.
 */
private static int phaseOrdinal1(NoteBlockMusic.InstructionParserPhase phase) {
Linkage linked = Linkage.cells.get( 3 );
if (linked == null) {
try {
linked = Linkage.keep( 3, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseToIntType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 3, null, error );
}
}
try {
return (int) ((CallSite) linked.get()).getTarget().invokeExact( phase );
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

/**
 * Cell 4 links the first phase constant; a missing constant surfaces here as the NoSuchFieldError
 * that the static block catches.
 */
private static NoteBlockMusic.InstructionParserPhase phaseConstant1() {
Linkage linked = Linkage.cells.get( 4 );
if (linked == null) {
try {
linked = Linkage.keep( 4, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 4, null, error );
}
}
try {
return (NoteBlockMusic.InstructionParserPhase) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

/**
 * Cells 5 to 7 serve the second assignment, in the same pattern as cells 2 to 4.
 */
private static int[] switchMap2() {
Linkage linked = Linkage.cells.get( 5 );
if (linked == null) {
try {
linked = Linkage.keep( 5, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", intArrayType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 5, null, error );
}
}
try {
return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

private static int phaseOrdinal2(NoteBlockMusic.InstructionParserPhase phase) {
Linkage linked = Linkage.cells.get( 6 );
if (linked == null) {
try {
linked = Linkage.keep( 6, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseToIntType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 6, null, error );
}
}
try {
return (int) ((CallSite) linked.get()).getTarget().invokeExact( phase );
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

private static NoteBlockMusic.InstructionParserPhase phaseConstant2() {
Linkage linked = Linkage.cells.get( 7 );
if (linked == null) {
try {
linked = Linkage.keep( 7, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 7, null, error );
}
}
try {
return (NoteBlockMusic.InstructionParserPhase) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

/**
 * Cells 8 to 10 serve the third assignment.
 */
private static int[] switchMap3() {
Linkage linked = Linkage.cells.get( 8 );
if (linked == null) {
try {
linked = Linkage.keep( 8, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", intArrayType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 8, null, error );
}
}
try {
return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

private static int phaseOrdinal3(NoteBlockMusic.InstructionParserPhase phase) {
Linkage linked = Linkage.cells.get( 9 );
if (linked == null) {
try {
linked = Linkage.keep( 9, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseToIntType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 9, null, error );
}
}
try {
return (int) ((CallSite) linked.get()).getTarget().invokeExact( phase );
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

private static NoteBlockMusic.InstructionParserPhase phaseConstant3() {
Linkage linked = Linkage.cells.get( 10 );
if (linked == null) {
try {
linked = Linkage.keep( 10, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 10, null, error );
}
}
try {
return (NoteBlockMusic.InstructionParserPhase) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

/**
 * Cells 11 to 13 serve the fourth assignment.
 */
private static int[] switchMap4() {
Linkage linked = Linkage.cells.get( 11 );
if (linked == null) {
try {
linked = Linkage.keep( 11, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", intArrayType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 11, null, error );
}
}
try {
return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

private static int phaseOrdinal4(NoteBlockMusic.InstructionParserPhase phase) {
Linkage linked = Linkage.cells.get( 12 );
if (linked == null) {
try {
linked = Linkage.keep( 12, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseToIntType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 12, null, error );
}
}
try {
return (int) ((CallSite) linked.get()).getTarget().invokeExact( phase );
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

private static NoteBlockMusic.InstructionParserPhase phaseConstant4() {
Linkage linked = Linkage.cells.get( 13 );
if (linked == null) {
try {
linked = Linkage.keep( 13, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 13, null, error );
}
}
try {
return (NoteBlockMusic.InstructionParserPhase) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

/**
 * Cells 14 to 16 serve the fifth assignment.
 */
private static int[] switchMap5() {
Linkage linked = Linkage.cells.get( 14 );
if (linked == null) {
try {
linked = Linkage.keep( 14, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", intArrayType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 14, null, error );
}
}
try {
return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

private static int phaseOrdinal5(NoteBlockMusic.InstructionParserPhase phase) {
Linkage linked = Linkage.cells.get( 15 );
if (linked == null) {
try {
linked = Linkage.keep( 15, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseToIntType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 15, null, error );
}
}
try {
return (int) ((CallSite) linked.get()).getTarget().invokeExact( phase );
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

private static NoteBlockMusic.InstructionParserPhase phaseConstant5() {
Linkage linked = Linkage.cells.get( 16 );
if (linked == null) {
try {
linked = Linkage.keep( 16, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 16, null, error );
}
}
try {
return (NoteBlockMusic.InstructionParserPhase) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

/**
 * Cells 17 to 19 serve the sixth and last assignment, the highest cell index.
 */
private static int[] switchMap6() {
Linkage linked = Linkage.cells.get( 17 );
if (linked == null) {
try {
linked = Linkage.keep( 17, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", intArrayType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 17, null, error );
}
}
try {
return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

private static int phaseOrdinal6(NoteBlockMusic.InstructionParserPhase phase) {
Linkage linked = Linkage.cells.get( 18 );
if (linked == null) {
try {
linked = Linkage.keep( 18, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseToIntType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 18, null, error );
}
}
try {
return (int) ((CallSite) linked.get()).getTarget().invokeExact( phase );
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

private static NoteBlockMusic.InstructionParserPhase phaseConstant6() {
Linkage linked = Linkage.cells.get( 19 );
if (linked == null) {
try {
linked = Linkage.keep( 19, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", phaseType() ), null );
} catch (LinkageError error) {
linked = Linkage.keep( 19, null, error );
}
}
try {
return (NoteBlockMusic.InstructionParserPhase) ((CallSite) linked.get()).getTarget().invokeExact();
} catch (Throwable thrown) {
throw Linkage.pass( thrown );
}
}

// Lazily linked call sites, cached once per cell together with any linkage failure
private static final class Linkage {
/**
 * Twenty cells, indices 0 to 19, one for each accessor above; a null cell means not yet linked.
 */
static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>( 20 );
/**
 * A linked call site or handle; null whenever error is set.
 */
final Object value;
final LinkageError error;

Linkage(Object value, LinkageError error) {
this.value = value;
this.error = error;
}

/**
 * compareAndSet keeps only the first entry stored, and the return reads the cell back, so threads
 * racing to link the same cell all end up with the same entry.
 */
static Linkage keep(int cell, Object value, LinkageError error) {
cells.compareAndSet( cell, null, new Linkage( value, error ) );
return cells.get( cell );
}

/**
 * Either throws the kept error or returns the value, so a failed link fails the same way on every
 * call.
 */
Object get() {
if (error != null) {
throw error;
}
return value;
}

/**
 * Calls the bootstrap with (lookup, name, type) and checks that it returned a CallSite whose
 * target type equals the requested type, so that the later invokeExact cannot fail on a type
 * mismatch.
 */
static Object site(MethodHandle bootstrap, Object... arguments) {
try {
Object made = bootstrap.invokeWithArguments( arguments );
if (!(made instanceof CallSite)) {
throw new ClassCastException();
}
if (!((CallSite) made).getTarget().type().equals( arguments[2] )) {
throw new WrongMethodTypeException();
}
return made;
} catch (Error error) {
throw error;
} catch (Throwable thrown) {
throw new BootstrapMethodError( thrown );
}
}

/**
 * Checks that the bootstrap takes a Lookup first and at least two parameters, invokes it, and
 * converts the result through an identity handle for the class given in arguments[2].
 */
static Object constant(MethodHandle bootstrap, Object... arguments) {
try {
if (bootstrap.type().parameterCount() < 2
|| bootstrap.type().parameterType( 0 ) != MethodHandles.Lookup.class) {
throw new BootstrapMethodError();
}
return MethodHandles.identity( (Class<?>) arguments[2] ).invoke( bootstrap.invokeWithArguments( arguments ) );
} catch (Error error) {
throw error;
} catch (Throwable thrown) {
throw new BootstrapMethodError( thrown );
}
}

/**
 * Converts a reflective exception into the matching LinkageError; for example,
 * NoSuchMethodException becomes NoSuchMethodError and any unlisted type becomes
 * IncompatibleClassChangeError.
 */
static LinkageError failure(ReflectiveOperationException thrown) {
// A cause that is already a LinkageError is returned directly.
if (thrown.getCause() instanceof LinkageError) {
return (LinkageError) thrown.getCause();
}
LinkageError error = new IncompatibleClassChangeError( thrown.getMessage() );
if (thrown instanceof IllegalAccessException) {
error = new IllegalAccessError( thrown.getMessage() );
}
if (thrown instanceof NoSuchMethodException) {
error = new NoSuchMethodError( thrown.getMessage() );
}
if (thrown instanceof NoSuchFieldException) {
error = new NoSuchFieldError( thrown.getMessage() );
}
// The cause is the original exception's cause if it has one, otherwise the exception itself.
error.initCause( thrown.getCause() == null ? thrown : thrown.getCause() );
return error;
}

// Rethrows any throwable without declaring it
static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
// The cast to T is erased, so the original throwable is thrown unwrapped; the RuntimeException
// return type only lets callers write throw in front of the call.
throw (T) thrown;
}
}
}
