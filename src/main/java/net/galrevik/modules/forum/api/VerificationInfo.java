/*
 * Holds whether a verification succeeded, together with a Document of further details.
 */
package net.galrevik.modules.forum.api;

import org.bson.Document;

public class VerificationInfo {

    public final boolean verified;
    public final Document details;

    public VerificationInfo(boolean verified, Document details) {
        this.verified = verified;
        this.details = details;
    }
}
