package net.galrevik.database.commons;

public class DocumentCommon<T> {
}
