/*
 * The parsed order list reply. Every record field is nullable, and the adapter shows a null as
 * empty text.
 */
package com.seltalia.bcurd.mvp.model

/**
 * The user's orders, newest first.
 */
class OrderRecordBean(val records: List<RecordsBean>) {
    class RecordsBean(
        val orderid: String?,
        val title: String?,
        val price: String?,
        val payType: String?,
        val status: String?,
        val createTime: String?
    )
}
