package net.galrevik.gameapi.countdown;

public class Countdown {
}
