package com.quavolix.lizhu.entity

/**
 * The envelope every response shares. code 1 means success; msg is the server's text. tag is not
 * sent by the server: RxJavaUtils sets it to the request's path so views can tell results apart.
 * Declares no data field, since the subclasses declare their own.
 */
open class BaseEntity {
    var code: Int = 0
    var msg: String? = null
    var tag: String? = null
}
