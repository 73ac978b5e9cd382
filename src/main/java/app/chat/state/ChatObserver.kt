/*
 * Single-callback interface; implementers get onChanged2() with no arguments.
 */
package app.chat.state

interface ChatObserver {
    fun onChanged2()
}
