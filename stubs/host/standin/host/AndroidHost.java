/*
 * Stand-in for the parts of the Android system that Robolectric leaves to the caller: it creates the
 * services the manifest declares, hands their binders to bindService, and delivers the intents the app
 * sends with startService / startForegroundService to the running service's onStartCommand. Every sound
 * the app plays through android.media.MediaPlayer is taken to be a clip of CLIP_MS milliseconds, and the
 * microphone delivers silence in real time (16 kHz, 16-bit mono).
 */
package standin.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class AndroidHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<>();
    public static final int CLIP_MS = 300;

    /** Creates every service of the manifest and makes bindService connect to it. */
    public AndroidHost start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 32 bytes are one millisecond of 16 kHz 16-bit mono audio
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
                java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
                return size;
            }
        });
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        ShadowApplication shadowApp = shadowOf(app);
        if (info.services != null) {
            for (ServiceInfo serviceInfo : info.services) {
                Class<? extends Service> type = Class.forName(serviceInfo.name).asSubclass(Service.class);
                ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
                Service service = controller.get();
                ComponentName name = new ComponentName(app, type);
                shadowApp.setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, type)));
                services.put(serviceInfo.name, service);
            }
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        return (T) services.get(type.getName());
    }

    /** Runs the main thread and delivers started-service intents until nothing is left to do. */
    public void idle() {
        ShadowApplication shadowApp = shadowOf(app);
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowApp.getNextStartedService();
            if (intent == null) {
                return;
            }
            Service service = services.get(intent.getComponent().getClassName());
            if (service != null) {
                service.onStartCommand(intent, 0, 0);
            }
        }
    }
}
