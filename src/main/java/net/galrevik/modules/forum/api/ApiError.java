/*
 * A forum API failure that carries the numeric error code and also puts it in the message as "API
 * error <code>".
 */
package net.galrevik.modules.forum.api;

import lombok.Getter;

@Getter
public class ApiError extends NamelessException {

    private final int error;

    public ApiError(int error) {
        super("API error " + error);
        this.error = error;
    }
}
