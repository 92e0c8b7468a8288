/*
 * Holds a route path together with arguments of any type T.
 */
package com.youdao.homework_student.model

data class RouteRequest<T>(val path: String, val args: T)
