/*
 * Bridges JavaScript calls to a recorder helper, a saved-recording store and Android services.
 * Quick reads are synchronous Functions, while savePanic and both exports go to one single-thread
 * executor, so they run one at a time off the calling thread and report back only through the
 * promise they receive. Module creation, start and restartRecording all call refreshPanicState. On
 * destroy, a stop task is queued behind any pending work before the executor shuts down.
 */
package unnamed

import android.content.Intent

import com.facebook.react.bridge.ReactApplicationContext

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.panicrecorder.PanicRecorderService
import expo.modules.panicrecorder.PanicTileService

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Expo module exposing the panic recorder to JavaScript.
class PanicRecorderModule : Module() {
    /**
     * One worker thread runs savePanic, exportAudio, exportVideo and the destroy-time stop
     * strictly in submission order. Once shutdown has been called, the executor rejects new tasks.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val recorderHelper = PanicRecorderModuleHelper(this)

    override fun definition() = ModuleDefinition {
        Name("PanicRecorder")

        Events("onStatusChanged", "onSaved", "onExportProgress")

        OnCreate {
            refreshPanicState(requireReactContext())
        }

        OnDestroy {
            // Queuing the stop makes it wait for any running save or export. requireReactContext
            // is evaluated only when the task runs, so it throws if the context is gone by then.
            executor.execute {
                recorderHelper.stopContinuousCaptureIfRecording(requireReactContext())
            }
            // The worker ends once the queued tasks have run, so a reload leaves no thread behind.
            executor.shutdown()
        }

        Function("getStatus") {
            recorderHelper.getStatus(requireReactContext())
        }

        // start and restartRecording do not start anything directly. They run the same refresh as
        // OnCreate.
        AsyncFunction("start") {
            refreshPanicState(requireReactContext())
        }

        AsyncFunction("restartRecording") {
            refreshPanicState(requireReactContext())
        }

        Function("getDiagnostics") {
            recorderHelper.getDiagnostics(requireReactContext())
        }

        AsyncFunction("stop") {
            recorderHelper.stopContinuousCaptureIfRecording(requireReactContext())
        }

        // Taking a Promise parameter means this function returns without a value, and the queued
        // helper call must resolve or reject it.
        AsyncFunction("savePanic") { promise: Promise ->
            executor.execute {
                recorderHelper.savePanic(requireReactContext(), promise)
            }
        }

        Function("getSettings") {
            recorderHelper.getSettings(requireReactContext())
        }

        AsyncFunction("setWindowHours") { hours: Int ->
            recorderHelper.setWindowHours(requireReactContext(), hours)
        }

        AsyncFunction("setDiscreet") { discreet: Boolean ->
            recorderHelper.setDiscreet(requireReactContext(), discreet)
        }

        Function("openDiscreetNotificationSettings") {
            recorderHelper.openDiscreetNotificationSettings(requireReactContext())
        }

        Function("listSaved") {
            SavedRecordingStore.listSavedSegments(requireReactContext())
        }

        AsyncFunction("deleteSaved") { id: String ->
            recorderHelper.deleteSaved(requireReactContext(), id)
        }

        AsyncFunction("renameSaved") { id: String, name: String ->
            recorderHelper.renameSaved(requireReactContext(), id, name)
        }

        AsyncFunction("shareSaved") { id: String ->
            recorderHelper.shareSaved(requireReactContext(), id)
        }

        Function("getLevels") { id: String, startSec: Double, endSec: Double, buckets: Int ->
            recorderHelper.getLevels(requireReactContext(), id, startSec, endSec, buckets)
        }

        AsyncFunction("exportAudio") { id: String, startSec: Double, endSec: Double, promise: Promise ->
            executor.execute {
                recorderHelper.exportAudio(requireReactContext(), id, startSec, endSec, promise)
            }
        }

        AsyncFunction("exportVideo") { id: String, startSec: Double, endSec: Double, caption: String?, includeAudio: Boolean, quality: String, promise: Promise ->
            executor.execute {
                recorderHelper.exportVideo(requireReactContext(), id, startSec, endSec, caption, includeAudio, quality, promise)
            }
        }

        // This is called on the helper class rather than queued on the executor, so it does not
        // wait behind the running export.
        Function("cancelExport") {
            PanicRecorderModuleHelper.cancelExport()
        }

        Function("isIgnoringBatteryOptimizations") {
            recorderHelper.isIgnoringBatteryOptimizations(requireReactContext())
        }

        Function("requestIgnoreBatteryOptimizations") {
            recorderHelper.requestIgnoreBatteryOptimizations(requireReactContext())
        }
    }

    // Adds the saved segment's fromMs (0 when the segment or value is missing) to the given offset.
    fun resolveFromMs(id: String, fromMs: Long): Long {
        val segments = SavedRecordingStore.listSavedSegments(requireReactContext())
        val segment = segments.firstOrNull { it["id"] == id }
        // For example, a segment stored with fromMs 5000L and an offset of 1200 gives 6200. If the
        // stored value is not a Long, the safe cast yields null and the base becomes 0.
        val baseFromMs = segment?.get("fromMs") as? Long ?: 0L
        return baseFromMs + fromMs
    }

    private fun refreshPanicState(context: ReactApplicationContext) {
        // Only the service refresh depends on notifications being enabled. The tile and power-save
        // updates run in every case.
        if (RecorderNotifications.areAppNotificationsEnabled()) {
            val service = Intent(context, PanicRecorderService::class.java)
                .setAction("expo.modules.panicrecorder.REFRESH")
            context.startService(service)
        }
        PanicTileService.requestListeningState(context)
        PanicPowerSaveMonitor.updateRegistration(context)
    }

    /**
     * If reactContext is null or not a ReactApplicationContext, this throws ReactContextLost,
     * which each calling function passes back to JavaScript.
     */
    fun requireReactContext(): ReactApplicationContext =
        appContext.reactContext as? ReactApplicationContext ?: throw Exceptions.ReactContextLost()
}
