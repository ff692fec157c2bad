package net.galrevik.gameapi.title;

public class AnimatedSubTitle {

    public enum Type {
    }
}
