/*
 * Holds a list of results with a success flag and a message.
 */
package com.valvito.canshowing.uilib.bean

class BaseCallback<T>(var data: List<T>, var isSuccess: Boolean, var message: String) {

}
