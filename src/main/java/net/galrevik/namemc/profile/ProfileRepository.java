/*
 * Declares an empty class with no fields or methods.
 */
package net.galrevik.namemc.profile;

public class ProfileRepository {
}
