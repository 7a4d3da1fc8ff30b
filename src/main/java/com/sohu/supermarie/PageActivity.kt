/*
 * Opens briefly, waits 200 ms, then starts MainActivity with new-task and clear-top flags and
 * finishes itself.
 */
package com.sohu.supermarie

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

class PageActivity : androidx.fragment.app.FragmentActivity(){

    override fun finish() {
        super.finish()
        // Incoming screen gets no animation (0) while this one fades out, replacing the default
        // finish transition.
        overridePendingTransition(0, R.anim.fragment_fade_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("pagedev", "onCreate")

        // Handler() binds to the main looper here, so navigateToMain runs on the UI thread.
        Handler().postDelayed({
            navigateToMain(this)
        }, 200)
    }

    private fun navigateToMain(ctx: PageActivity) {
        val toMain = Intent(ctx, MainActivity::class.java)
        toMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP)

        ctx.startActivity(toMain)
        ctx.finish()
    }
}
