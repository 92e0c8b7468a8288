package com.youdao.paper_scan

import fentenia.ImageInfoBase

/**
 * Flutter 端展示需要的图像信息
 *
 * @property rawImagePath 原始图片路径
 * @property edgePoints 边缘点
 * @property croppedImagePath 裁切后图片的路径
 */
data class FlutterImageInfo(
  val rawImagePath: String,
  val edgePoints: List<Int> = emptyList(),
  val croppedImagePath: String? = null
) : ImageInfoBase()
