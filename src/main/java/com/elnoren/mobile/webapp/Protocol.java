package com.elnoren.mobile.webapp;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a js protocol class of the web-app container; name is the message name the page posts,
 * e.g. "CLIENT_OPEN_URL". The names are listed in ProtocolTable_Impl.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Protocol {

    String name();
}
