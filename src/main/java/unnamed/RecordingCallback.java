package unnamed;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import java.util.List;

/** Follows whether Android silences the recorder's session, and sets its systemMuted. */
public class RecordingCallback extends AudioManager.AudioRecordingCallback {
    public final PanicRecorder recorder;
    public final int audioSessionId;

    public RecordingCallback(PanicRecorder recorder, int audioSessionId) {
        this.recorder = recorder;
        this.audioSessionId = audioSessionId;
    }

    @Override
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        for (AudioRecordingConfiguration config : configs) {
            if (config.getClientAudioSessionId() == audioSessionId && config.isClientSilenced() != recorder.systemMuted) {
                recorder.systemMuted = config.isClientSilenced();
                EventLog.append(recorder.context, recorder.systemMuted ? "o Android silenciou o microfone" : "o Android liberou o microfone");
            }
        }
    }
}
