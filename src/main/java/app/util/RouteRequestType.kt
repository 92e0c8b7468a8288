/*
 * Captures RouteRequest<Any?> as a generic type for Gson deserialization.
 */
package app.util

import com.google.gson.reflect.TypeToken
import com.youdao.homework_student.model.RouteRequest

class RouteRequestType : TypeToken<RouteRequest<Any?>>()
