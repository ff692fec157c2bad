/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.launcher.console.command.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CommandArgument {

    String name();

    Class<?> suggestionProvider() default Object.class;

}
