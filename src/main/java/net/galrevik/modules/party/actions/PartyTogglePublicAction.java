package net.galrevik.modules.party.actions;

public class PartyTogglePublicAction {
}
