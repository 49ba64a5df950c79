// Stand-in for the @Key annotation of the old Google API client: names the XML element or
// attribute ("@name") a field maps to.
package com.google.api.client.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Key {
	String value() default "##default";
}
