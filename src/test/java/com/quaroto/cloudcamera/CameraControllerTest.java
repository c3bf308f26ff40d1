/*
 * Robolectric tests of the CameraController singleton: picking a preview size by index, frame-rate
 * range, callback buffers, throttled frame delivery, switching cameras and the torch. Cameras are
 * registered through ShadowCamera with a facing, preview sizes and flash modes. An activity is set
 * up before each test so that AppActivity.me is set. The same controller instance serves every
 * test, so it is stopped after each one.
 */
package com.quaroto.cloudcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
    private final CameraController controller = CameraController.getInstance();

    /**
     * Opens the camera once, stores the changed parameters and releases it, so the controller
     * later sees the added sizes and flash modes. When no modes are given, the default flash modes
     * are left as they are.
     */
    private static void addCamera(int id, int facing, String... flashModes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        shadowOf(parameters).addSupportedPreviewSize(1920, 1080);
        shadowOf(parameters).addSupportedPreviewSize(2560, 1440);
        if (flashModes.length > 0) {
            shadowOf(parameters).setSupportedFlashModes(flashModes);
        }
        camera.setParameters(parameters);
        camera.release();
    }

    private Camera.Size previewSize() {
        // Reads the controller's private camera field by reflection to check the size actually
        // applied to the open camera.
        return ((Camera) ReflectionHelpers.getField(controller, "camera")).getParameters().getPreviewSize();
    }

    @Before
    public void cameras() {
        Robolectric.buildActivity(AppActivity.class).setup();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "off", "torch");
    }

    @After
    public void release() {
        controller.stop();
    }

    @Test
    public void startPicksTheIndexedSizeAndSendsThrottledFrames() {
        // Index 1 picks 1280 by 720 from the listed 640:480, 1280:720, 1920:1080. The 2560 by 1440
        // size registered for this camera does not appear in that list. A rate of 15 becomes the
        // range 15000 to 15000, because the camera API expresses frame rates times 1000.
        controller.start(true, 1, 15);
        assertTrue(controller.isRunning);
        assertArrayEquals(new String[] {"640:480", "1280:720", "1920:1080"}, controller.getSupportVideoSizes());
        Camera camera = ReflectionHelpers.getField(controller, "camera");
        Camera.Parameters parameters = camera.getParameters();
        assertEquals(1280, parameters.getPreviewSize().width);
        int[] fps = new int[2];
        parameters.getPreviewFpsRange(fps);
        assertArrayEquals(new int[] {15000, 15000}, fps);
        // Three buffers are queued, each 1280 * 720 * 3 / 2 = 1,382,400 bytes, the size of one
        // 12-bit-per-pixel NV21 frame at that resolution.
        assertEquals(3, shadowOf(camera).getAddedCallbackBuffers().size());
        assertEquals(1280 * 720 * 3 / 2, shadowOf(camera).getAddedCallbackBuffers().get(0).length);

        // The first frame is sent and sets last_frame_time. Moving that stamp a minute ahead puts
        // the next frame inside the throttle interval, so the stamp stays unchanged. Each callback
        // still hands a buffer back, which raises the count from 3 to 5.
        shadowOf(camera).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        long sent = ReflectionHelpers.getField(controller, "last_frame_time");
        assertTrue(sent > 0);
        long later = System.currentTimeMillis() + 60000;
        ReflectionHelpers.setField(controller, "last_frame_time", later);
        shadowOf(camera).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        assertEquals(later, (long) ReflectionHelpers.getField(controller, "last_frame_time"));
        assertEquals(5, shadowOf(camera).getAddedCallbackBuffers().size());

        controller.stop();
        assertFalse(controller.isRunning);
        // Stopping must clear isRunning and release the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void setCameraAndSetPreviewSizeReopenAtTheIndexedSize() {
        // A second camera facing front makes hasFrontFacingCamera true. It gets an extra 800 by
        // 600 size, which index 3 resolves to on that camera.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera front = Camera.open(1);
        Camera.Parameters frontParameters = front.getParameters();
        shadowOf(frontParameters).addSupportedPreviewSize(800, 600);
        front.setParameters(frontParameters);
        front.release();
        assertTrue(controller.hasFrontFacingCamera());
        // startBack is expected to open at 640 wide, the first listed size.
        controller.startBack();
        assertEquals(640, previewSize().width);

        // setCamera(false, 3) must reopen camera 1 at 800 wide. setPreviewSize(2) then reopens the
        // same camera at 1920 wide.
        controller.setCamera(false, 3);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(800, previewSize().width);

        controller.setPreviewSize(2);
        assertEquals(1920, previewSize().width);
    }

    @Test
    public void frontCameraNeedsTwoCamerasAndSizeListsNeedOne() {
        // With only the back camera registered there is no front camera. Before start,
        // getSupportVideoSizes is empty, while getBackSupportVideoSizes already lists three sizes.
        assertFalse(controller.hasFrontFacingCamera());
        assertEquals(0, controller.getSupportVideoSizes().length);
        assertEquals(3, controller.getBackSupportVideoSizes().length);
        controller.start(true, 0, 10);
        // Asking for camera 1 when only camera 0 exists keeps camera 0 open.
        controller.setCamera(false, 0);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void flashTurnsTheTorchOnAndOff() {
        // Having "torch" among the modes counts as having a flash. isFlashModeOn reads false
        // before any camera is started.
        assertTrue(controller.hasFlash());
        assertFalse(controller.isFlashModeOn());
        controller.start(true, 0, 10);
        controller.flashOn();
        assertTrue(controller.isFlashModeOn());
        controller.flashOff();
        assertFalse(controller.isFlashModeOn());
    }

    @Test
    public void onlyAnOffFlashModeMeansNoFlash() {
        // Registering camera 0 again with only "off" replaces its earlier info, so hasFlash
        // becomes false.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "off");
        assertFalse(controller.hasFlash());
    }
}
