// Stand-in for SmartTable's SmartColumn annotation (not served by any registry): marks a field of
// a row class as a table column, ordered by id.
package com.oblarix.sdk.library.form.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SmartColumn(val id: Int = 0, val name: String = "")
