package net.galrevik.modules.party.models;

public class Party {
}
