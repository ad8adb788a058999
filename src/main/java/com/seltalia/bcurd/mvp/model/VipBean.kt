package com.seltalia.bcurd.mvp.model

/**
 * The VIP plans; remarks is the hint shown for a chosen plan, buttonText the pay button's text.
 */
class VipBean(val list: List<ListBean>?) {
    class ListBean(
        val pid: String,
        val title: String?,
        val price: String?,
        val originalPrice: String?,
        val remarks: String?,
        val buttonText: String?,
        val isAlipay: Boolean,
        val isWeixin: Boolean
    )
}
