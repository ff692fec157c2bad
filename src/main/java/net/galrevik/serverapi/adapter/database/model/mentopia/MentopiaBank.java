/*
 * Empty public class with no fields, methods or state of its own.
 */
package net.galrevik.serverapi.adapter.database.model.mentopia;

public class MentopiaBank {
}
