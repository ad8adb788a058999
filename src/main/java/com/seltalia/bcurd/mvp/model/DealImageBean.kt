/*
 * Holds an inner URL, an outer URL and a type string, all Java-serializable.
 */
package com.seltalia.bcurd.mvp.model

import java.io.Serializable

data class DealImageBean(
    val innerUrl: String,
    val outUrl: String,
    val type: String
) : Serializable
