/*
 * Collects the forum API address and key, then build wraps them in a RequestHandler inside a
 * NamelessAPI. The needed order is create, then withCredentials, then build, because build passes
 * the fields as they stand, null if withCredentials never ran.
 */
package net.galrevik.modules.forum.api;

import java.net.MalformedURLException;
import java.net.URL;

public class NamelessApiBuilder {

    private URL apiUrl;
    private String apiKey;
    private boolean verifySsl = true;

    public static NamelessApiBuilder create() {
        return new NamelessApiBuilder();
    }

    public NamelessApiBuilder withVerifySsl(boolean verifySsl) {
        this.verifySsl = verifySsl;
        return this;
    }

    public NamelessApiBuilder withCredentials(String apiUrl, String apiKey) {
        try {
            this.apiUrl = new URL(apiUrl);
        } catch (MalformedURLException exception) {
            // A malformed address comes out as an unchecked IllegalArgumentException, so callers
            // need no checked handling here.
            throw new IllegalArgumentException(exception);
        }
        this.apiKey = apiKey;
        return this;
    }

    public NamelessAPI build() {
        return new NamelessAPI(new RequestHandler(this.apiUrl, this.apiKey));
    }
}
