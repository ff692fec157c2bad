/*
 * Defines eight status constants, seven numbered plus VALID, declared last.
 */
package net.galrevik.versionchecker;

public enum StatusType {

    STATUS_1,
    STATUS_2,
    STATUS_3,
    STATUS_4,
    STATUS_5,
    STATUS_6,
    STATUS_7,
    VALID,
    ;

}
