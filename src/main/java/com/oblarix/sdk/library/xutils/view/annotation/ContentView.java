/*
 * Runtime-retained annotation for types, holding one int layout id that reflection can read from
 * the annotated class.
 */
package com.oblarix.sdk.library.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    /**
     * 布局文件Id
     *
     * @return
     */
    int value();

}
