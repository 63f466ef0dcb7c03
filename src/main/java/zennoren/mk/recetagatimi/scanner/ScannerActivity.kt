/*
 * Makes a DecoratedBarcodeView the whole screen and asks it for a single decode, so the callback
 * runs once and the activity finishes with its result. The camera resumes and pauses with the
 * activity. Title, prompt and sound come from extras written by createIntent. Leaving with back
 * sets no result, so the caller receives RESULT_CANCELED.
 */
package zennoren.mk.recetagatimi.scanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/** Scans one code with the camera and answers its text (CODE) and format (SCAN_TYPE). */
class ScannerActivity : AppCompatActivity(), BarcodeCallback {
    private lateinit var barcodeView: DecoratedBarcodeView
    private lateinit var beepManager: BeepManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        barcodeView = DecoratedBarcodeView(this)
        setContentView(barcodeView)
        intent.getStringExtra(TITLE)?.let { title = it }
        intent.getStringExtra(PROMPT)?.let { barcodeView.setStatusText(it) }
        beepManager = BeepManager(this)
        // The beep is on only for "1" or "true" in any letter case; a missing extra or anything
        // else, such as "0", leaves it off.
        beepManager.isBeepEnabled = intent.getStringExtra(SOUND).let { it == "1" || it.toBoolean() }
        barcodeView.decodeSingle(this)
    }

    override fun onResume() {
        super.onResume()
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }

    override fun barcodeResult(result: BarcodeResult) {
        beepManager.playBeepSoundAndVibrate()
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("CODE", result.text).putExtra("SCAN_TYPE", result.barcodeFormat.toString())
        )
        finish()
    }

    /**
     * Intermediate points are not used; the override exists because the interface requires it.
     */
    override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}

    companion object {
        private const val TITLE = "t"
        private const val PROMPT = "i"
        private const val SOUND = "sound"

        /**
         * Every argument becomes an extra. t, i and sound go under the keys that onCreate reads;
         * tr, tca, sd and ed go under their own names.
         */
        fun createIntent(
            context: Context, t: String, i: String, tr: String, tca: String, sd: String, ed: String, sound: String
        ): Intent = Intent(context, ScannerActivity::class.java)
            .putExtra(TITLE, t)
            .putExtra(PROMPT, i)
            .putExtra("tr", tr)
            .putExtra("tca", tca)
            .putExtra("sd", sd)
            .putExtra("ed", ed)
            .putExtra(SOUND, sound)
    }
}
