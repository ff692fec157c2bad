/*
 * Sends authenticated HTTP calls to the forum API and returns the JSON reply as a BSON Document.
 * get turns alternating key/value arguments into a query string, and post sends a Document as a
 * JSON body. Both go through request, which picks GET or POST by whether a body is present, sends
 * the key as a bearer token and turns an error flag in the reply into an exception.
 */
package net.galrevik.modules.forum.api;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.bson.Document;

public class RequestHandler {

    private final URL baseUrl;
    private final String apiKey;

    public RequestHandler(URL baseUrl, String apiKey) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
    }

    public Document get(Action action, Object... parameters) throws NamelessException {
        StringBuilder query = new StringBuilder();
        // Parameters are read as key/value pairs and only the values are URL-encoded. A trailing
        // odd argument is skipped, so get(USER_INFO, "name", "a b", "x") yields "?name=a+b".
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            query.append(query.length() == 0 ? "?" : "&").append(parameters[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameters[i + 1]), StandardCharsets.UTF_8));
        }
        return request(action, query.toString(), null);
    }

    public Document post(Action action, Document post) throws NamelessException {
        return request(action, "", post);
    }

    private Document request(Action action, String query, Document post) throws NamelessException {
        try {
            // The address is base + "/" + route + query, so ADD_GROUPS with "?id=5" requests
            // base/add-groups?id=5.
            HttpURLConnection connection = (HttpURLConnection) new URL(this.baseUrl + "/" + action.getRoute() + query).openConnection();
            connection.setRequestMethod(post == null ? "GET" : "POST");
            connection.setRequestProperty("Authorization", "Bearer " + this.apiKey);
            if (post != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(post.toJson().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status codes of 400 and above are read from the error stream, so the JSON body of a
            // failed call is still parsed.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            Document response = Document.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // A true "error" field becomes an ApiError carrying the reply's "code", or -1 when
            // that field is absent.
            if (response.getBoolean("error", false)) throw new ApiError(response.getInteger("code", -1));
            return response;
        } catch (NamelessException exception) {
            // A NamelessException is rethrown as it is, so it is not wrapped twice; any other
            // exception, such as an I/O or JSON parse failure, is wrapped below.
            throw exception;
        } catch (Exception exception) {
            throw new NamelessException(exception);
        }
    }

    public enum Action {
        USER_INFO, REGISTER, UPDATE_USERNAME, VERIFY_MINECRAFT, ADD_GROUPS, REMOVE_GROUPS, GET_NOTIFICATIONS;

        /**
         * The path comes from the constant name, so VERIFY_MINECRAFT becomes verify-minecraft.
         */
        public String getRoute() {
            return name().toLowerCase().replace('_', '-');
        }
    }
}
