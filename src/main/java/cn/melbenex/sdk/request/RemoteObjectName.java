/*
 * Marks a public field holding a remote object name. value names the provider class and is kept at
 * runtime for reflective registration.
 */
package cn.melbenex.sdk.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RemoteObjectName {
    Class value();
}
