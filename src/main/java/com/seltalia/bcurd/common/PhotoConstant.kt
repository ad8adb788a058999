package com.seltalia.bcurd.common

/** Upload types of the style screens. */
enum class PhotoConstant { BODY_SEG }
