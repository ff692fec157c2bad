package net.galrevik.modules.party.proxied;

public class PartyEventHandler {
}
