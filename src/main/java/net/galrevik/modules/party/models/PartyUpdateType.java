/*
 * Tells receivers of a party packet what changed, from a full update down to deletion.
 */
package net.galrevik.modules.party.models;

public enum PartyUpdateType {
    ALL, LEADER_CHANGE, PUBLIC_CHANGE, DELETE
}
