/*
 * Stand-in for Crosswalk's org.xwalk.core.JavascriptInterface (the Crosswalk runtime is not served by any
 * registry). Marks the methods of a bridge object that page script may call; kept at run time so a run can
 * check which methods are exposed.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
