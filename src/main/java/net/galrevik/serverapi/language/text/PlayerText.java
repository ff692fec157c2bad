package net.galrevik.serverapi.language.text;

public class PlayerText {
}
