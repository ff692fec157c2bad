package net.galrevik.games.ctf.flag;

public class Flag {

    public enum FlagState {
    }
}
