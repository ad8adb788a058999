/*
 * Stores the Application in onCreate so getContext gives an app-wide Context, and calling it
 * earlier throws.
 */
package com.seltalia.bcurd

import android.app.Application
import android.content.Context

class MintsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: MintsApplication

        @JvmStatic
        fun getContext(): Context = instance
    }
}
