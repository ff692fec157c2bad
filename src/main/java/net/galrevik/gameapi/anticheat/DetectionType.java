package net.galrevik.gameapi.anticheat;

public class DetectionType {
}
