/*
 * The entry point to the forum API, holding the RequestHandler its calls go through.
 */
package net.galrevik.modules.forum.api;

import java.util.Optional;
import java.util.UUID;

import lombok.Getter;

import org.bson.Document;

@Getter
public class NamelessAPI {

    private final RequestHandler requestHandler;

    public NamelessAPI(RequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    public NamelessUser getUser(UUID uniqueId) {
        // Builds a NamelessUser from the UUID alone, passing -1 and null for the other values.
        return new NamelessUser(this, -1, null, Optional.of(uniqueId), -1L);
    }

    public Optional<String> registerUser(String username, String email, UUID uniqueId) throws NamelessException {
        Document response = this.requestHandler.post(RequestHandler.Action.REGISTER, new Document()
                .append("username", username).append("email", email).append("uuid", uniqueId.toString()));
        // Returns an empty Optional when the response has no "link" key.
        return Optional.ofNullable(response.getString("link"));
    }
}
