package com.example.ayurnew;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;

import com.example.ayurnew.Utils.Shared;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The phone that Robolectric stands in for: a back camera whose torch changes are recorded, the
 * flash modes set on the legacy Camera, a battery level, and the end of the blink loops.
 */
public final class Device {
    /** Each torch change of the back camera, in order: true on, false off. */
    public static final List<Boolean> torch = new CopyOnWriteArrayList<>();
    /** Each flash mode set on the legacy Camera, in order. */
    public static final List<String> flash = new CopyOnWriteArrayList<>();

    /** Legacy cameras opened and not yet released. */
    public static final AtomicInteger held = new AtomicInteger();

    /**
     * Records the flash modes set on the legacy Camera and, as a phone does, refuses to open a
     * camera that is still held (use with @Config(shadows = ...)).
     */
    @Implements(Camera.class)
    public static class RecordingCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            if (held.getAndIncrement() > 0) {
                held.decrementAndGet();
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }

        @Implementation
        protected void release() {
            if (!isReleased()) {
                held.decrementAndGet();
            }
            super.release();
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            flash.add(parameters.getFlashMode());
            super.setParameters(parameters);
        }
    }

    /** A back camera whose torch mode fails, so only the legacy Camera lights the flash. */
    @Implements(CameraManager.class)
    public static class TorchlessCameraManager extends ShadowCameraManager {
        @Implementation
        protected void setTorchMode(String cameraId, boolean enabled) {
            Device.<RuntimeException>raise(new CameraAccessException(CameraAccessException.CAMERA_ERROR));
        }
    }

    /** Throws the checked CameraAccessException from a shadow whose signature declares none. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable t) throws T {
        throw (T) t;
    }

    public static Application setUp(int batteryLevel) {
        Application app = RuntimeEnvironment.getApplication();
        torch.clear();
        flash.clear();
        held.set(0);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraManager cameraManager = app.getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, null);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, batteryLevel));
        return app;
    }

    /** No network: Addata then opens screens at once, with no interstitial. */
    public static Application offline() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        return app;
    }

    /** How many times the torch was turned on. */
    public static int blinks() {
        int on = 0;
        for (boolean b : torch) {
            on += b ? 1 : 0;
        }
        return on;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the blink loops queued on AsyncTask have ended. */
    public static void awaitLoops() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    /** Raises the stop flag of every blink loop and waits for them to end. */
    public static void stopAll() {
        Application app = RuntimeEnvironment.getApplication();
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_call_off_key), true, app);
        awaitLoops();
    }
}
