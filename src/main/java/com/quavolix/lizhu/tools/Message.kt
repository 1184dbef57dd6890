/*
 * Holds two ints, a text and an object, all mutable and all empty by default.
 */
package com.quavolix.lizhu.tools

class Message {
    var arg1: Int = 0
    var arg2: Int = 0
    var msg: String? = null
    var obj: Any? = null
}
