/*
 * Annotation kept at runtime so reflection can read it; it carries a handler priority that
 * defaults to NORMAL.
 */
package net.galrevik.serverapi.handler.listeners;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {

    HandlerPriority priority() default HandlerPriority.NORMAL;

}
