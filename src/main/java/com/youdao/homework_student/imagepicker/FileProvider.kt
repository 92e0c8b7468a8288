/*
 * Declares an empty subclass of the AndroidX FileProvider, giving the app its own provider class.
 */
package com.youdao.homework_student.imagepicker

class FileProvider : androidx.core.content.FileProvider()
