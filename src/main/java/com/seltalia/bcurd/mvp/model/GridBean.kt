/*
 * Holds an image source of any type, an Int title and a mutable checked flag.
 */
package com.seltalia.bcurd.mvp.model

import java.io.Serializable

data class GridBean(val imgSrc:Any?,val title:Int,var isChecked:Boolean = false):Serializable
