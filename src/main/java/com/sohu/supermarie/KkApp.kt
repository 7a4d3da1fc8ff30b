package com.sohu.supermarie

import android.app.Application
import android.content.Context

/**
 * The application: keeps itself where the widgets, their services and the theme helper reach the
 * app's context from static code.
 */
class KkApp : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
    }

    class ContextHolder {
        fun getContext(): Context = KkApp.getContext()
    }

    companion object {
        lateinit var application: KkApp

        @JvmField
        val contextHolder = ContextHolder()

        fun getContext(): Context = application.applicationContext
    }
}
