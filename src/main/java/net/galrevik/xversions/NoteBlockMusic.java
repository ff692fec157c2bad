/*
 * Declares a public class whose only member is a nested enum with no constants.
 */
package net.galrevik.xversions;

public class NoteBlockMusic {

    public enum InstructionParserPhase {
    }
}
