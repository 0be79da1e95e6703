package expo.modules.panicrecorder;

import android.content.ComponentName;
import android.content.Context;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import unnamed.EventLog;
import unnamed.SavedRecordingStore;

/** The quick-settings tile: shows whether capture runs; a tap saves the window. */
public class PanicTileService extends TileService {
    public static void requestListeningState(Context context) {
        TileService.requestListeningState(context, new ComponentName(context, PanicTileService.class));
    }

    @Override
    public void onStartListening() {
        Tile tile = getQsTile();
        if (tile != null) {
            tile.setState(PanicRecorderService.isRecording() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        new Thread(() -> {
            try {
                SavedRecordingStore.saveWindow(this);
            } catch (Exception e) {
                EventLog.append(this, "falha ao salvar: " + e.getMessage());
            }
        }, "PanicTileSave").start();
    }
}
