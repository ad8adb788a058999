package com.seltalia.bcurd.common

/** Upload types of the ID photo screens. */
enum class ScanConstant { id_photo }
