/*
 * Drives one device camera at a time through the android.hardware.Camera API and passes its NV21
 * preview frames to native code. A single shared instance holds the open camera and a
 * SurfaceTexture used as the preview target. start or startBack opens and configures the camera,
 * setCamera and setPreviewSize reconfigure it, and stop releases both. Each configure path sets
 * the preview size, queues three frame-sized buffers and registers previewCb, which throttles
 * frames by m_fps and hands each buffer back for reuse. Size indexes count only sizes 480 to 1080
 * pixels high, in the order the size-listing methods return them.
 */
package com.quaroto.cloudcamera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraController implements android.graphics.SurfaceTexture.OnFrameAvailableListener
{
    /**
     * Created lazily by getInstance, since the constructor is private.
     */
    private static CameraController instance = null;
    private Camera camera = null;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Target frames per second for the throttle in previewCb. start sets it from its rate argument
     * (at least 1), and startBack sets it to 10.
     */
    private int m_fps = 10;
    /**
     * Wall-clock milliseconds of the last frame passed to native code; 0 lets the first frame
     * through at once.
     */
    private long last_frame_time = 0l;
    /**
     * Set true when start or startBack reach startPreview and false by stop; setCamera and
     * setPreviewSize leave it unchanged.
     */
    public boolean isRunning = false;

    private CameraController()  {

    }

    /**
     * Holds the value of the FLASH_MODE_AUTO constant, and start applies it as the focus mode only
     * when the camera lists that string among its focus modes.
     */
    private  String mTargetFocusMode = Camera.Parameters.FLASH_MODE_AUTO;

    /**
     * Creates the shared instance on the first call; every later call returns the same object and
     * its camera state.
     */
    public static CameraController getInstance()
    {
        if (instance == null)
        {
            instance = new CameraController();
        }
        return instance;
    }

    public int getFPS()
    {
        return this.m_fps;
    }


    /**
     * Opens the back or front camera and configures it for streaming: resIndex picks a size among
     * those 480 to 1080 high, and rate is the requested fps. Does nothing if a camera is already
     * open. If opening or attaching the texture fails, it returns with camera null and isRunning
     * false.
     */
    public void start(boolean isback, int resIndex, int rate)
    {
        Log.d("CameraController","start: " + isback + " " + resIndex + " " + rate);
        if (this.camera != null)
        {
            return;
        }

        if (isback)
        {
            this.camera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        else
        {
            this.camera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        if (this.camera == null)
        {
            return;
        }


////////  we set the surface view for the camera!!!
        surfaceTexture = new SurfaceTexture(10);
        // The camera needs a preview target before startPreview. The texture is never drawn, and
        // frame data arrives through previewCb rather than onFrameAvailable.
        surfaceTexture.setOnFrameAvailableListener(this);
        try
        {
            camera.setPreviewTexture(surfaceTexture);
        }
        catch (IOException t) {
            t.printStackTrace();
            // Releasing on failure and clearing camera lets a later start call retry instead of
            // returning early.
            this.camera.release();
            this.camera = null;
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedPreviewSizes();

        // index counts only sizes that pass the height filter, so resIndex lines up with
        // getSupportVideoSizes. Example: heights 1080, 720, 480, 240 in that order give resIndex 1
        // the 720 size, and 240 is skipped without being counted. If resIndex is past the filtered
        // count, the camera's default size stays.
        int index = 0;
        for (Camera.Size _size: supportedVideoSizes) {

            if (_size.height < 480)
            {
                continue;
            }
            if (_size.height > 1080)
            {
                continue;
            }

            if (resIndex ==  index)
            {
                parameters.setPreviewSize(_size.width, _size.height);
                Log.d("CameraController","setPreviewSize " + _size.width + ":" + _size.height);
                break;
            }
            else
            {
                index ++;
                Log.d("CameraController","supportedVideoSizes " + _size.width + ":" + _size.height);
            }


        }
////////  we set the fps range for the camera!!!
        List<int[]> supportedVideoFrameRates = parameters.getSupportedPreviewFpsRange();
        this.m_fps = rate;
        // Camera fps ranges are scaled by 1000, so a rate of 15 becomes 15000 for the comparison.
        int new_rate = 1000 * this.m_fps;
        int min_rate = new_rate;
        int max_rate = new_rate;

        // Stops at the first range that contains the request. If none does, min_rate and max_rate
        // keep the last listed range. Example: ranges [7000,15000] and [15000,30000] with rate 20
        // pick the second.
        for (int[] rate_range : supportedVideoFrameRates) {
            min_rate = rate_range[0];
            max_rate = rate_range[1];
            Log.w("CameraController","getSupportedPreviewFpsRange " + min_rate + ":" + max_rate + " request: 1000*" + this.m_fps);
            if (new_rate >= min_rate && new_rate <= max_rate) {
                break;
            }
        }
        // Keeps m_fps at least 1 for previewCb, whose interval is 1000/(m_fps+1) ms. A rate of 0
        // has already been searched as 0 in the ranges above.
        if(this.m_fps < 1)
        {
            this.m_fps = 1;
        }

        parameters.setPreviewFpsRange(min_rate, max_rate);

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.indexOf(mTargetFocusMode) >= 0) {
            parameters.setFocusMode(mTargetFocusMode);
        } else {
            Log.w("CameraController", "Cannot set the focus mode to " + mTargetFocusMode + " becuase the mode is not supported.");
        }

////////  we set exposure

        int min_comp = parameters.getMinExposureCompensation();
        int max_comp = parameters.getMaxExposureCompensation();
        // The supported formats are only logged; NV21 is set below whatever they contain.
        List<Integer> supportedPreviewFormats = parameters.getSupportedPreviewFormats();
        for ( int preformat  :  supportedPreviewFormats) {
            Log.d("CameraController","SupportedPreviewFormats: " + preformat);
        }

        parameters.setPreviewFormat(ImageFormat.NV21);  // here we get NV21

        // Midpoint of the compensation range with integer division: min -12 and max 12 give 0, and
        // min -3 and max 2 give -1/2, which Java truncates to 0.
        parameters.setExposureCompensation((min_comp + max_comp) / 2);

        if (parameters.isAutoExposureLockSupported()) {
            parameters.setAutoExposureLock(false);
        }

        // The parameters take effect only here, so the preview size read back below is the one the
        // camera accepted.
        camera.setParameters(parameters);

////////  we set data buffer for retreiving sampled video frame

        int previewWidth = parameters.getPreviewSize().width;
        int previewHeight = parameters.getPreviewSize().height;
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);  // here we get NV21
        // NV21 reports 12 bits per pixel, so 1920x1080 gives 1920*1080*12/8 = 3110400 bytes, one
        // full frame per buffer.
        int size = (previewWidth * previewHeight * bitsPerPixel) / 8;
        byte[] cbuf = new byte[size];
        // Three queued buffers let the camera fill one while others wait or are being handled. A
        // frame that arrives with no free buffer is discarded by the camera.
        camera.addCallbackBuffer(cbuf);
        byte[] cbuf2 = new byte[size];
        camera.addCallbackBuffer(cbuf2);
        byte[] cbuf3 = new byte[size];
        camera.addCallbackBuffer(cbuf3);

        // In with-buffer mode, frames are delivered only into buffers queued by addCallbackBuffer,
        // which is why previewCb queues each buffer again.
        camera.setPreviewCallbackWithBuffer(previewCb);

////////
        camera.startPreview();
        Log.d("CameraController","camera started");
        this.isRunning=true;
    }

    /**
     * Back-camera variant of start with fixed choices: the first listed size 480 to 720 high, 10
     * fps, and continuous-video focus. It returns early under the same conditions as start.
     */
    public void startBack()
    {
        if (this.camera != null)
        {
            return;
        }

        this.camera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_BACK);

        if (this.camera == null)
        {
            return;
        }

////////  we set the surface view for the camera!!!
        surfaceTexture = new SurfaceTexture(10);
        surfaceTexture.setOnFrameAvailableListener(this);
        try
        {
            camera.setPreviewTexture(surfaceTexture);
        }
        catch (IOException t) {
            t.printStackTrace();
            this.camera.release();
            this.camera = null;
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedPreviewSizes();

        // Takes the first size in list order whose height is 480 to 720; if none qualifies, the
        // camera keeps its default size.
        for (Camera.Size _size: supportedVideoSizes) {

            if (_size.height < 480)
            {
                continue;
            }
            if (_size.height > 720)
            {
                continue;
            }

            parameters.setPreviewSize(_size.width, _size.height);
            Log.d("CameraController","setPreviewSize " + _size.width + ":" + _size.height);
            break;
        }
////////  we set the fps range for the camera!!!
        List<int[]> supportedVideoFrameRates = parameters.getSupportedPreviewFpsRange();
        // Fixed at 10, so new_rate is 10000 and the clamp below never changes m_fps.
        this.m_fps = 10;
        int new_rate = 1000 * this.m_fps;
        int min_rate = new_rate;
        int max_rate = new_rate;

        for (int[] rate_range : supportedVideoFrameRates) {
            min_rate = rate_range[0];
            max_rate = rate_range[1];
            Log.w("CameraController","getSupportedPreviewFpsRange " + min_rate + ":" + max_rate + " request: 1000*" + this.m_fps);
            if (new_rate >= min_rate && new_rate <= max_rate) {
                break;
            }
        }
        if(this.m_fps < 1)
        {
            this.m_fps = 1;
        }

        parameters.setPreviewFpsRange(min_rate, max_rate);

        List<String> focusModes = parameters.getSupportedFocusModes();
        // Applies continuous-video focus only when the camera lists it; otherwise the default
        // focus mode stays.
        if (focusModes.indexOf("continuous-video") >= 0) {
            parameters.setFocusMode("continuous-video");
        } else {
            Log.w("CameraController", "Cannot set the focus mode to " + mTargetFocusMode + " becuase the mode is not supported.");
        }


////////  we set exposure

        int min_comp = parameters.getMinExposureCompensation();
        int max_comp = parameters.getMaxExposureCompensation();

        parameters.setPreviewFormat(ImageFormat.NV21);  // here we get NV21

        parameters.setExposureCompensation((min_comp + max_comp) / 2);

        if (parameters.isAutoExposureLockSupported()) {
            parameters.setAutoExposureLock(false);
        }

        camera.setParameters(parameters);

////////  we set data buffer for retreiving sampled video frame

        int previewWidth = parameters.getPreviewSize().width;
        int previewHeight = parameters.getPreviewSize().height;
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);  // here we get NV21
        int size = (previewWidth * previewHeight * bitsPerPixel) / 8;
        byte[] cbuf = new byte[size];
        camera.addCallbackBuffer(cbuf);
        byte[] cbuf2 = new byte[size];
        camera.addCallbackBuffer(cbuf2);
        byte[] cbuf3 = new byte[size];
        camera.addCallbackBuffer(cbuf3);

        camera.setPreviewCallbackWithBuffer(previewCb);

////////
        camera.startPreview();
        camera.cancelAutoFocus();
        Log.d("CameraController","camera started");
        this.isRunning=true;
    }


    /**
     * Releases the open camera and its preview texture and clears isRunning; it does nothing when
     * no camera is open.
     */
    public  void stop()
    {
        if (this.camera == null)
        {
            return;
        }
        // The callback is cleared first so that no further frame reaches native code while the
        // preview stops.
        this.camera.setPreviewCallbackWithBuffer(null);
        try {
            // autoFocus can throw a runtime exception when it cannot start. The exception is only
            // logged, so stopPreview and release still run.
            this.camera.autoFocus (null);
        } catch (Exception e) {

            e.printStackTrace();
            Log.w("CameraController", "Do not supprot autoFocus");
        }
        this.camera.stopPreview();
        this.camera.release();
        // Clearing camera lets start open a camera again, since start returns early while camera
        // is non-null.
        this.camera = null;
        this.surfaceTexture.release();
        Log.d("CameraController", "camera stopped");
        this.isRunning = false;
    }

    /**
     * Frames are consumed through previewCb, so this listener has nothing to do.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {

    }


    /**
     * Checks every camera id and reports whether any camera has the given facing. No camera is
     * opened.
     */
    private static boolean checkCameraFacing(final int facing)
    {
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++)
        {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing)
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasBackFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public boolean hasFrontFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Closes the current camera and opens the requested one with its own parameters and the size
     * at index. Only acts while a camera is open. If the new camera cannot be opened, camera is
     * left null.
     */
    public void setCamera(boolean isBack, final int index)
    {
        if (this.camera == null)
        {
            return;
        }

        Log.d("setCamera","setCamera 1");
        // A front camera is tried only when exactly two cameras exist; otherwise the current
        // camera keeps running untouched.
        if (isBack==false)
        {
            if(Camera.getNumberOfCameras()!=2)
            {
                return;
            }
        }


        // The facing constant is used directly as the camera id, so back opens id 0 and front
        // opens id 1.
        int cameraId=Camera.CameraInfo.CAMERA_FACING_BACK;
        if (isBack==false)
        {
            cameraId=Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        Log.d("setCamera","setCamera 2");

        // stop the current camera
        this.camera.setPreviewCallbackWithBuffer(null);
        // Releasing the old camera before getCameraInstance frees the device, which open needs
        // when the same id is requested again.
        this.camera.stopPreview();
        this.camera.release();

/////////////  create a new Camera:
        this.camera = getCameraInstance(cameraId);
        if (this.camera == null)
        {
            return;
        }
        Log.d("setCamera","setCamera 3");
        // The size list and the index below are resolved against the new camera's own list.
        Camera.Parameters parameters = this.camera.getParameters();
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedPreviewSizes();



            // Uses the same filtered counting as start, so index refers to the list
            // getSupportVideoSizes would return for the new camera.
            int i = 0;
            for (Camera.Size _new_size: supportedVideoSizes) {

                if (_new_size.height < 480)
                {
                    continue;
                }
                if (_new_size.height > 1080)
                {
                    continue;
                }

                if (i ==  index)
                {
                    parameters.setPreviewSize(_new_size.width, _new_size.height);
                    Log.d("CameraController","setPreviewSize2 " + _new_size.width + ":" + _new_size.height);
                    break;
                }
                else
                {
                    i ++;
                    Log.d("CameraController","supportedVideoSizes " + _new_size.width + ":" + _new_size.height);
                }
            }



        Log.d("setCamera","setCamera 4");
//// set surface
        surfaceTexture.release();
        // A fresh texture is attached to the new camera after the one used by the released camera
        // is let go.
        surfaceTexture = new SurfaceTexture(10);
        surfaceTexture.setOnFrameAvailableListener(this);
        try
        {
            camera.setPreviewTexture(surfaceTexture);
        }
        catch (IOException t)
        {
            t.printStackTrace();
            this.camera.release();
            this.camera = null;
            return;
        }


        Log.d("setCamera","setCamera 5 cameraId:"+ cameraId  +"supportedVideoSizes"+supportedVideoSizes.get(index).width + ":"+ supportedVideoSizes.get(index).height );

        // Only the preview size is changed from the new camera's defaults. The fps range, focus,
        // format and exposure that start sets are not reapplied here.
        camera.setParameters(parameters);

        int previewWidth = parameters.getPreviewSize().width;
        int previewHeight = parameters.getPreviewSize().height;
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);  // here we get NV21

        // Buffers are sized for the new camera's preview size, using the same 12-bits-per-pixel
        // arithmetic as start.
        int size = (previewWidth * previewHeight * bitsPerPixel) / 8;
        byte[] cbuf = new byte[size];
        camera.addCallbackBuffer(cbuf);

        byte[] cbuf2 = new byte[size];
        camera.addCallbackBuffer(cbuf2);

        byte[] cbuf3 = new byte[size];
        camera.addCallbackBuffer(cbuf3);

        Log.d("setCamera","setCamera 7");
        camera.setPreviewCallbackWithBuffer(previewCb); // this is the call back
        camera.startPreview();

        Log.d("setCamera","setCamera 8");
    }

    /**
     * Runs for each filled buffer. It passes a frame to native code at most once per
     * 1000/(m_fps+1) ms, and otherwise only queues the buffer again so the camera can refill it.
     */
    Camera.PreviewCallback previewCb = new  Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            Camera.Parameters parameters=null;
            // getParameters throws once the camera has been released. The frame is then dropped
            // without queueing its buffer again.
            try {
                parameters = camera.getParameters();
            } catch (Exception e) {
                return;
            }

            Camera.Size size=parameters.getPreviewSize();

            // throttle frames sent to native code to roughly the requested fps
            int target_rate = 1000 / (CameraController.this.m_fps + 1 );

            long current = System.currentTimeMillis();
            if (current - CameraController.this.last_frame_time >= target_rate)
            {


                // Passes the frame size, the raw NV21 bytes and the value of AppActivity.getBright
                // cast to int.
                AppActivity.nativeSendImageData( size.width, size.height, data, (int)AppActivity.getBright());
                // The timestamp is taken after the native call returns, so the time spent in that
                // call counts toward the interval.
                CameraController.this.last_frame_time = System.currentTimeMillis();
            }
            // Without this, the three queued buffers would run out and the camera would stop
            // delivering frames.
            camera.addCallbackBuffer(data);
        }
    };

    /**
     * Reports whether the open camera, or camera id 0 when none is open, offers a usable flash. A
     * temporarily opened camera is released on every return path, and if it cannot be opened the
     * answer is false.
     */
    public boolean hasFlash() {

        Camera.Parameters parameters;
        Camera tempC = null;

        if (this.camera == null) {

            tempC = getCameraInstance(0);
            if (tempC == null) {
                return false;
            }
            parameters = tempC.getParameters();
        }
        else {
            parameters = this.camera.getParameters();
        }
        // A null current flash mode means the camera exposes no flash control.
        if (parameters.getFlashMode() == null) {
            if (tempC != null) {
                tempC.release();
            }
            return false;
        }
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();

        for ( String flashmode  :  supportedFlashModes) {
            Log.d("getFlash","supportedFlashModes: " + flashmode);
        }

        // An empty list, or a list holding only off, counts as no flash; any other mode, such as
        // torch, counts as flash.
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() ||( supportedFlashModes.size() == 1 &&
                                   supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
            if (tempC != null) {
                tempC.release();
            }
            return false;
        }

        if (tempC != null) {
            tempC.release();
        }
        return true;
    }


    /**
     * Switches the open camera to torch mode and does nothing when no camera is open. Support is
     * not checked here; hasFlash is the support check.
     */
    public void flashOn() {


        if (this.camera==null)
        {
            return;
        }

        Camera.Parameters params = this.camera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        this.camera.setParameters(params);
    }

    public void flashOff() {
        if (this.camera==null)
        {
            return;
        }

        Camera.Parameters params = this.camera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        this.camera.setParameters(params);
    }

    /**
     * True only when the open camera's current flash mode is torch, as set by flashOn.
     */
    public boolean isFlashModeOn() {

        if (this.camera==null)
        {
            return false;
        }
        Camera.Parameters params = this.camera.getParameters();
        return Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode());
    }
    /**
     * Lists the open camera's preview sizes as width:height strings, keeping heights 480 to 1080
     * in camera order, the order that index arguments count in. If none qualify, only the last
     * listed size is returned. With no open camera the array is empty.
     */
    public String[] getSupportVideoSizes()
    {

        if (this.camera == null)
        {
            return  new String[0];
        }
        Camera.Parameters parameters =  this.camera.getParameters();
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedPreviewSizes();
        ArrayList<String> filtered_str_size = new ArrayList<String>();
        for (int i = 0; i < supportedVideoSizes.size(); i++)
        {
            if (supportedVideoSizes.get(i).height < 480)
            {
                continue;
            }
            if (supportedVideoSizes.get(i).height > 1080)
            {
                continue;
            }
            filtered_str_size.add(supportedVideoSizes.get(i).width+":"+supportedVideoSizes.get(i).height);
        }
        if (filtered_str_size.size() == 0)
        {
            if(supportedVideoSizes.size() > 0)
            {
               filtered_str_size.add(supportedVideoSizes.get(supportedVideoSizes.size()-1).width+":"+ supportedVideoSizes.get(supportedVideoSizes.size()-1).height);
            }
        }

        return  filtered_str_size.toArray(new String[filtered_str_size.size()]);
    }
    /**
     * Same listing for the back camera, which is opened just for the query and released
     * afterwards. It returns an empty array if the camera cannot be opened, for example while it
     * is already held.
     */
    public String[] getBackSupportVideoSizes()
    {
        Camera temp_camera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_BACK);

        if (temp_camera == null)
        {
            return  new String[0];
        }

        Camera.Parameters parameters =  temp_camera.getParameters();
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedPreviewSizes();
        ArrayList<String> filtered_str_size = new ArrayList<String>();
        for (int i = 0; i < supportedVideoSizes.size(); i++)
        {
            if (supportedVideoSizes.get(i).height < 480)
            {
                continue;
            }
            if (supportedVideoSizes.get(i).height > 1080)
            {
                continue;
            }
            filtered_str_size.add(supportedVideoSizes.get(i).width+":"+supportedVideoSizes.get(i).height);
        }
        if (filtered_str_size.size() == 0)
        {
            if(supportedVideoSizes.size() > 0)
            {
                filtered_str_size.add(supportedVideoSizes.get(supportedVideoSizes.size()-1).width+":"+ supportedVideoSizes.get(supportedVideoSizes.size()-1).height);
            }
        }
        temp_camera.release();
        return  filtered_str_size.toArray(new String[filtered_str_size.size()]);
    }

    /**
     * Front-camera counterpart. On a device with one camera, getCameraInstance opens id 0 instead.
     */
    public String[] getFrontSupportVideoSizes()
    {
        Camera temp_camera = getCameraInstance(Camera.CameraInfo.CAMERA_FACING_FRONT);

        if (temp_camera == null)
        {
            return  new String[0];
        }

        Camera.Parameters parameters =  temp_camera.getParameters();
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedPreviewSizes();
        ArrayList<String> filtered_str_size = new ArrayList<String>();
        for (int i = 0; i < supportedVideoSizes.size(); i++)
        {
            if (supportedVideoSizes.get(i).height < 480)
            {
                continue;
            }
            if (supportedVideoSizes.get(i).height > 1080)
            {
                continue;
            }
            filtered_str_size.add(supportedVideoSizes.get(i).width+":"+supportedVideoSizes.get(i).height);
        }
        if (filtered_str_size.size() == 0)
        {
            if(supportedVideoSizes.size() > 0)
            {
                filtered_str_size.add(supportedVideoSizes.get(supportedVideoSizes.size()-1).width+":"+ supportedVideoSizes.get(supportedVideoSizes.size()-1).height);
            }
        }
        temp_camera.release();
        return  filtered_str_size.toArray(new String[filtered_str_size.size()]);
    }

    /**
     * Switches the open camera to the size at index in the filtered list without reopening it.
     * Call it only while a camera is open, since camera is used without a null check.
     */
    public void setPreviewSize(final int index)
    {
        this.camera.stopPreview();
        this.camera.setPreviewCallbackWithBuffer(null);

        Camera.Parameters  parameters = this.camera.getParameters();
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedPreviewSizes();

        int i = 0;
        for (Camera.Size _new_size: supportedVideoSizes) {

            if (_new_size.height < 480) {
                continue;
            }
            if (_new_size.height > 1080) {
                continue;
            }

            if (i == index) {
                parameters.setPreviewSize(_new_size.width, _new_size.height);
                Log.d("CameraController", "setPreviewSize3 " + _new_size.width + ":" + _new_size.height);
                break;
            } else {
                i++;
                Log.d("CameraController", "supportedVideoSizes " + _new_size.width + ":" + _new_size.height);
            }
        }


        // create dummy surface
        surfaceTexture.release();
        // The preview target is rebuilt along with the size. If attaching it fails, the camera is
        // released and left null.
        surfaceTexture = new SurfaceTexture(10);
        surfaceTexture.setOnFrameAvailableListener(this);
        try
        {
            camera.setPreviewTexture(surfaceTexture);
        }
        catch (IOException t) {
            t.printStackTrace();
            this.camera.release();
            this.camera = null;
            return;
        }




        // Applied while the preview is stopped, because the preview must be stopped before the
        // preview size can change.
        camera.setParameters(parameters);

        int previewWidth = parameters.getPreviewSize().width;
        int previewHeight = parameters.getPreviewSize().height;
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);    // here we get NV21

        // The buffers are reallocated because the old ones were sized for the previous frame size.
        int size = (previewWidth * previewHeight * bitsPerPixel) / 8;
        byte[] cbuf = new byte[size];

        camera.addCallbackBuffer(cbuf);

        byte[] cbuf2 = new byte[size];
        camera.addCallbackBuffer(cbuf2);

        byte[] cbuf3 = new byte[size];
        camera.addCallbackBuffer(cbuf3);

        camera.setPreviewCallbackWithBuffer(previewCb); // this is the call back
        camera.startPreview();

    }


    /**
     * Opens camera id index and returns null instead of throwing when the camera is in use or
     * absent. With exactly one camera, any index maps to 0, so a front request on such a device
     * opens that camera.
     */
    public  static Camera getCameraInstance( int index) {
        Camera c = null;
        if (Camera.getNumberOfCameras() == 1) {
            index = 0;
        }
        try {
            c = Camera.open(index); // attempt to get a Camera instance
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Interleaves, in place, the two chroma planes that follow a width*height luma plane. The
     * imageSize/2 chroma bytes are copied aside, then each pair takes one byte from the first half
     * of the copy and one from the second half. Example: a 4x2 image has 8 luma bytes, copies 4
     * chroma bytes, and writes 2 pairs at positions 8 and 10.
     */
    private void YV12ToNV21(byte [] image, int width, int height){
        int imageSize = width * height;

        byte [] v = new byte[imageSize/2];
        System.arraycopy(image,imageSize,v,0,imageSize/2);
        int flag = 0;
        for (int i=imageSize; i<imageSize*3/2; i+=2){
            image[i] = v[flag];
            image[i+1] = v[v.length/2+flag];
            flag++;
        }
    }

}
