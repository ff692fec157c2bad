package net.galrevik.modules.sign;

public class SignLayoutType {
}
