/*
 * Runtime-retained annotation for fields, holding a view id plus an optional parent view id that
 * defaults to 0 when omitted.
 */
package com.oblarix.sdk.library.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    /**
     * view id
     *
     * @return
     */
    int value();

    /**
     * parent view id
     *
     * @return
     */
    int parentId() default 0;
}
