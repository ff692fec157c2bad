package net.galrevik.gameapi.enums;

public class PhaseType {
}
