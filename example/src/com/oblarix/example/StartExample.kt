package com.oblarix.example

import com.oblarix.example.Play.findText
import com.oblarix.example.Play.idle
import com.oblarix.example.Play.shot
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: runs the example game under Robolectric against the stand-in
 * server, opens the SDK's login screen, prints the SDK's callbacks (tag ExampleGame) and leaves a
 * screenshot of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
class StartExample {
    @Test
    fun start() {
        val game = Play.startGame()
        idle(2000)
        game.shot("0-game")
        game.findText("Login")!!.performClick()
        val login = Play.follow()!!
        idle(2000)
        login.shot("1-login")
        println("ExampleGame: reached ${login.javaClass.simpleName}")
    }
}
