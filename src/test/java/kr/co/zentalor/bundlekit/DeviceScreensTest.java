/*
 * Drives Compass, Mirror and Torch against Robolectric's fake sensor manager and camera. Sensors
 * and camera info are registered before each activity is built. Surface events are fired by hand
 * through the two helpers below, since nothing creates a real surface here. Camera state is read
 * back through ShadowCamera.
 */
package kr.co.zentalor.bundlekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cauly.android.ad.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Compass, mirror and torch, with Robolectric's sensor and camera. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Calls surfaceCreated on every callback the fake holder has collected, as the system would.
     * It returns the holder so a test can compare it with the camera's preview display.
     */
    private static SurfaceHolder surfaceCreated(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return holder;
    }

    private static void surfaceDestroyed(SurfaceView view) {
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(view.getHolder());
        }
    }

    @Test
    public void orientationEventSetsTheDegreeAndShowsOneTurnedDial() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Added before Compass is built, so the sensor is present while the activity is created
        // and started.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        Compass compass = Robolectric.buildActivity(Compass.class).setup().get();

        // Azimuth 45.5 goes in values[0]; the other two values stay zero.
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[] {45.5f, 0f, 0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);

        assertEquals("45.50˚", ((TextView) compass.findViewById(R.id.txt_compass_degree)).getText().toString());
        LinearLayout dial = compass.findViewById(R.id.layout_compass);
        // One child shows that each event replaces the dial image rather than adding another.
        assertEquals(1, dial.getChildCount());
        // Turned by 45 degrees, the 200 px square dial needs about 283 px.
        ImageView turned = (ImageView) dial.getChildAt(0);
        assertTrue(turned.getDrawable().getIntrinsicWidth() > 270);
    }

    @Test
    public void mirrorPreviewsTheFrontCameraAndReleasesItWhenTheSurfaceGoes() {
        // The back camera sits at index 0 and the front one at 1, so a last-opened id of 1 proves
        // the front camera was chosen over scan order.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Mirror mirror = Robolectric.buildActivity(Mirror.class).setup().get();

        SurfaceHolder holder = surfaceCreated(mirror.mSurface);
        // Read straight from the package-private field that the surface callback filled.
        Camera camera = mirror.mSurface.mCamera;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ShadowCamera shadow = Shadow.extract(camera);
        assertTrue(shadow.isPreviewing());
        assertSame(holder, shadow.getPreviewDisplay());

        surfaceDestroyed(mirror.mSurface);
        // surfaceDestroyed must both stop the preview and release the camera.
        assertFalse(shadow.isPreviewing());
        assertTrue(shadow.isReleased());
    }

    @Test
    public void torchModeShowsTheSupportLayoutAndKeepsTheFlashOnWhileShown() {
        // A throwaway camera sets which flash modes are reported as supported. The test relies on
        // Torch's own camera seeing the same list, which sends it down the support path.
        Camera probe = Camera.open();
        Shadow.<ShadowCamera.ShadowParameters>extract(probe.getParameters())
                .setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        probe.release();
        Torch torch = Robolectric.buildActivity(Torch.class).setup().get();
        // Runs whatever Torch posted to the main looper during setup before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, torch.findViewById(R.id.layout_support).getVisibility());
        assertEquals(View.INVISIBLE, torch.findViewById(R.id.layout_not_support).getVisibility());
        assertTrue(torch.mAni.isRunning());
        LinearLayout adSlot = torch.findViewById(R.id.layout_ad_support);
        // The ad view goes into the slot of the layout that is shown.
        assertTrue(adSlot.getChildAt(0) instanceof AdView);

        surfaceCreated(torch.mSurface);
        Camera camera = torch.mSurface.mCamera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(Shadow.<ShadowCamera>extract(camera).isPreviewing());

        surfaceDestroyed(torch.mSurface);
        // Torch's surfaceDestroyed turns the flash off before the parent releases the camera.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(Shadow.<ShadowCamera>extract(camera).isReleased());
    }

    @Test
    public void withoutTorchModeTheNotSupportedLayoutShows() {
        // No flash modes are set up here, so Torch takes the not-supported path and puts its ad
        // view in that layout's slot.
        Torch torch = Robolectric.buildActivity(Torch.class).setup().get();
        assertEquals(View.VISIBLE, torch.findViewById(R.id.layout_not_support).getVisibility());
        assertEquals(View.INVISIBLE, torch.findViewById(R.id.layout_support).getVisibility());
        LinearLayout adSlot = torch.findViewById(R.id.layout_ad_not_support);
        assertTrue(adSlot.getChildAt(0) instanceof AdView);
    }
}
