// Stand-in for SmartTable's SmartTable annotation (not served by any registry): names the table
// a row class fills.
package com.oblarix.sdk.library.form.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class SmartTable(val name: String = "")
