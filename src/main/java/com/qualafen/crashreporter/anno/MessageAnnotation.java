/*
 * Kept at runtime so MessageDelivery can read it by reflection from the bean's class; it applies
 * to types only.
 */
package com.qualafen.crashreporter.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a report bean: where it is sent, and whether its values are URL-encoded.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageAnnotation {
    String name();

    boolean isEncode();

    String requestUrl();
}
