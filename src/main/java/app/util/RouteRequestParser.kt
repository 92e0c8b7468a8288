package app.util

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.youdao.homework_student.model.RouteRequest
import logging.Logger

/**
 * Returns args only for path "recordHomeworkTime". Blank input, other paths and JsonSyntaxException
 * parse failures give null.
 */
fun extractHomeworkTimeArgs(data: String?): Any? {
    if (data.isNullOrBlank()) {
        return null
    } else {
        try {
            val type = RouteRequestType().type
            val request = Gson().fromJson<RouteRequest<*>>(data, type)
            if ("recordHomeworkTime" == request.path) {
                return request.args
            }
        } catch (e: JsonSyntaxException) {
            Logger.e(e)
        }
        return null
    }
}
