/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.module.rest.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RequestParam {

    String parameterName();

    boolean required() default true;

}
