package app.device

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import viewmodel.ProgressTask

/**
 * VoiceService's voice: speaks texts through the system's text-to-speech (speak cuts in, enqueue
 * waits its turn), and beeps every interval milliseconds while the radar sees an obstacle
 * (setInterval, 0 for a beep that does not stop) until stopSpeaking.
 */
class Player(context: Context) {
    private val tts = TextToSpeech(context) { }
    private val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100)
    private val handler = Handler(Looper.getMainLooper())
    private var interval = -1
    private val beep = object : Runnable {
        override fun run() {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 100)
            handler.postDelayed(this, interval + 100L)
        }
    }

    fun speak(text: String) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
    }

    fun enqueue(text: String) {
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, text)
    }

    fun isIdle(): Boolean = !tts.isSpeaking

    fun setInterval(interval: Int) {
        if (this.interval < 0) handler.post(beep)
        this.interval = interval
    }

    fun stopSpeaking() {
        if (interval < 0) return
        interval = -1
        handler.removeCallbacks(beep)
        tone.stopTone()
    }

    fun shutdown() {
        stopSpeaking()
        tts.shutdown()
        tone.release()
    }

    /**
     * The start check's closing step, which MainCheckTask runs whether the upgrade was taken or
     * not: it has no work of its own and ends at once, so that the check goes on to the voice.
     */
    class Fallback : ProgressTask() {
        override fun execute() = postResult(true)
    }
}
