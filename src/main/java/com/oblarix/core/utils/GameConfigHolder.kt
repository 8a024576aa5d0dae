/*
 * Keeps one process-wide holder whose config stays null until a caller assigns it.
 */
package com.oblarix.core.utils

class GameConfigHolder private constructor() {

  var config: GameConfigBean?=null


  companion object {
    /**
     * The getter creates the holder on its first read and returns that same holder afterwards, so
     * instance never sees null.
     */
    private var mHolder: GameConfigHolder?=null
    get() {
      field?.run {
        return this
      } ?:run {
        field= GameConfigHolder()
        return field as GameConfigHolder
      }
    }
    val instance: GameConfigHolder
      get() {
        return mHolder!!
      }
  }
}
