package com.ralsadex.library.support.Inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a view field to the view of {@link #id()} (or of the id named {@link #idStr()}) in the
 * layout; with {@link #click()}, a click on the view calls that method of the owner with the view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {

    int id() default 0;

    String idStr() default "";

    String click() default "";
}
