/*
 * Turns events from the shared EventBus into spoken prompts. Construction builds the Player on an
 * IO thread, then registers the observer on the main thread. The destroyed and registered flags
 * let either that setup or onDestroy shut the player down, depending on which runs last.
 * ShortArrayPair events only cache route info for the next warning, String events are spoken at
 * once, and each ImuData event either retunes the playback interval or runs the speak steps in
 * order. Each speak step is throttled by time or by a change of code.
 */
package voice

import android.content.Context
import android.util.Log
import androidx.lifecycle.Observer
import com.ixdenix.ags.R
import app.device.EventBus
import app.device.Player
import app.device.StatusTextFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.geo.MappedLogWriter
import device.protocol.ImuData
import device.protocol.ShortArrayPair

class VoiceService(context: Context) {

  val appContext = context.applicationContext

  private lateinit var player: Player // 语音播放
  private var destroyed = false
  private var registered = false

  private var lastPromptTime = 0L
  private var lastLaneType = 0
  private var lastLaneRoad = 0
  private var lastAlertTime = 0L
  private var lastTurnIcon = 0
  private var latestRouteInfo: ShortArrayPair? = null

  /**
   * The speak steps run only when adjustPlayback returns false, so while either sensor mode is
   * active an ImuData event only changes the interval.
   */
  private val observer = Observer<Any> {
    when (it) {
      is ImuData -> {
        if (!adjustPlayback(it)) {
          speakRouteStatus(it)
          speakTurnIcon(it)
          speakLaneInfo(it)
          speakLaneSign(it)
          speakAlerts(it)
        }
      }
      is ShortArrayPair -> {
        latestRouteInfo = it
      }
      is String -> {
        player.speak(it)
      }
    }
  }

  init {
    Log.d("devtag", "voice service created")
    MappedLogWriter.writeLog("voice service created")
    // The observer is registered only after player has been assigned, so the observer never reads
    // the lateinit player before it exists.
    GlobalScope.launch(Dispatchers.IO) {
      player = Player(appContext)
      // 观察者需在主线程注册
      withContext(Dispatchers.Main) {
        if (destroyed) {
          player.shutdown()
        } else {
          EventBus.instance.observeForever2("voice", observer)
          registered = true
        }
      }
    }
  }

  // 根据模式与数值调整播放间隔，返回是否处于间隔播放状态
  private fun adjustPlayback(event: ImuData): Boolean {
    var playing = false
    if (event.gyroMode > 0 || event.magMode > 0) {
      playing = true
      // Mode 2 on either sensor gives an interval of 0. Otherwise the smaller active value maps
      // linearly: a value of 5 gives 5 * 30 + 200 = 350, and 10 or more caps at 500. An inactive
      // sensor keeps 1000, so it never wins the minimum.
      val interval = if (event.gyroMode == 2 || event.magMode == 2) {
        0
      } else {
        var gyroData = 1000F
        var magData = 1000F
        if (event.gyroMode > 0) {
          gyroData = event.implementsValue
        }
        if (event.magMode > 0) {
          magData = event.instanceofValue
        }
        val minData = if (gyroData > magData) magData else gyroData
        if (minData >= 10F) 500 else (minData * 30 + 200).toInt()
      }
      player.setInterval(interval) // 根据状态变化时间间隔
    } else {
      player.stopSpeaking()
    }
    return playing
  }

  // 播报告警文本，并追加悬停或返航提示
  private fun speakRouteStatus(event: ImuData) {
    val now = System.currentTimeMillis()
    if (now - lastPromptTime < 3_000L) return // 3s 播报一次

    // The timestamp is set before the warning is built, so a blank warning still blocks the next
    // attempt for three seconds.
    lastPromptTime = now
    val info = latestRouteInfo

    val prompt = StatusTextFormatter.INSTANCE.getVoiceWarning(
      appContext,
      event,
      info
    )
    if (prompt.isNotBlank()) {
      player.speak(prompt) // 语音提示
      // whileCode 18 adds the voice_hovering text and 19 or 7 adds voice_going_home. Any other
      // code returns early, so only the warning is spoken.
      val trackStatePrompt = when (event.whileCode.toInt()) {
        18 -> {
          appContext.getString(R.string.voice_hovering)
        }
        19, 7 -> {
          appContext.getString(R.string.voice_going_home)
        }
        else -> {
          return
        }
      }
      player.speak(trackStatePrompt) // 语音提示
    }
  }

  // 状态码变化时播报对应文本
  private fun speakTurnIcon(event: ImuData) {
    val turnIcon = event.constCode.toInt()
    // lastTurnIcon starts at 0, so a first code of 0 is never announced.
    if (turnIcon != lastTurnIcon) {
      lastTurnIcon = turnIcon
      val text = StatusTextFormatter.INSTANCE.getStatusText(
        appContext,
        lastTurnIcon
      )
      if (text.isNotBlank()) {
        player.speak(text)
      }
    }
  }

  // 模式变化时播报对应文本
  private fun speakLaneInfo(event: ImuData) {
    val laneType = event.whileCode.toInt()
    // This reads the same whileCode that speakRouteStatus checks, but it speaks only when the
    // value changes from the last one seen.
    if (laneType != lastLaneType) {
      lastLaneType = laneType
      val text = StatusTextFormatter.INSTANCE.getModeText(
        appContext,
        lastLaneType
      )
      if (text.isNotBlank()) {
        player.speak(text) // 语音提示
      }
    }
  }

  // 语音播报 A 或 B 标签
  private fun speakLaneSign(event: ImuData) {
    val laneRoad = event.returnCode.toInt()
    // This is announced on change only, starting from 0 like the other codes.
    if (lastLaneRoad != laneRoad) {
      lastLaneRoad = laneRoad
      val label = StatusTextFormatter.INSTANCE.getAbText(
        appContext,
        lastLaneRoad
      )
      if (label.isNotBlank()) {
        player.speak(label) // 语音播报
      }
    }
  }

  // 播提醒项
  private fun speakAlerts(event: ImuData) {
    val now = System.currentTimeMillis()
    if (now - lastAlertTime < 10_000L) return // 10s 播报一次

    // The ten-second window restarts only when the player is idle, so while it is busy every later
    // event tries again.
    if (player.isIdle()) { // 空闲时才播报
      lastAlertTime = now
      StatusTextFormatter.INSTANCE.getInfoList(appContext, event)
        .forEach { player.enqueue(it) } // 添加播报列表
    }
  }

  fun onDestroy() {
    Log.d("devtag", "voice service destroyed")
    MappedLogWriter.writeLog("voice service destroyed")
    // The flag is set before unregistering so that a pending main-thread setup sees it and shuts
    // the player down instead of registering.
    destroyed = true
    EventBus.instance.removeObserver2("voice", observer)
    // If the background setup has not finished, it shuts the player down itself.
    if (registered) player.shutdown()
  }

  companion object {

    /**
     * Only start and stop assign this, so at most one tracked instance exists at a time.
     */
    private var instance: VoiceService? = null

    fun start(context: Context) {
      // Starting again destroys the old instance before replacing it.
      instance?.onDestroy()
      instance = VoiceService(context)
    }

    /**
     * Calling stop with no instance does nothing.
     */
    fun stop() {
      instance?.onDestroy()
      instance = null
    }
  }
}
