/*
 * Checks that ScanActivity turns a decoded QR code into its activity result. One back camera is
 * registered in ShadowCamera, the private QRCodeView camera is reached by reflection, and NV21
 * preview frames built by qrFrame are fed through its preview callback. A blank frame must leave
 * the activity running, while a frame carrying encoded text must finish it with result code 1 and
 * the text in the "number" extra.
 */
package com.mc.mcpartner.verify;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan: a QR code in front of the camera comes back to the caller as its text (result code 1, "number"). */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void aQrCodeInTheFrameReturnsItsText() throws Exception {
        // The camera list is cleared and a single back-facing camera is added at id 0, so the
        // scanner has exactly one camera to open during setup.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // mCamera is private in QRCodeView, so reflection is used to reach the Camera that the
        // preview frames are delivered through.
        Field field = QRCodeView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity.findViewById(R.id.zXingView));
        // Frames must use the preview size, because qrFrame derives the array length and pixel
        // offsets from this width and height.
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(qrFrame("", size.width, size.height, true));
        // The main looper is idled so that any result posted to the main thread is handled before
        // the activity is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue("an empty frame is no result", !activity.isFinishing());

        shadowOf(camera).invokePreviewCallback(qrFrame("SN201901010001", size.width, size.height, false));
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("SN201901010001", shadowOf(activity).getResultIntent().getStringExtra("number"));
    }

    /** An NV21 frame with the QR code of text drawn in the middle (or a blank frame). */
    private static byte[] qrFrame(String text, int width, int height, boolean blank) throws Exception {
        // NV21 is a full-size Y plane followed by interleaved chroma at a quarter of the
        // resolution, so the length is width*height*3/2; for example, 640x480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Every byte starts at luma 235, near white. The chroma part is then reset to 128, the
        // neutral value, so the frame has no colour.
        Arrays.fill(frame, (byte) 235);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        if (blank) {
            return frame;
        }
        // The code spans two thirds of the shorter side, leaving a light margin around it; for
        // example, 640x480 gives a side of 320.
        int side = Math.min(width, height) * 2 / 3;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // Centring: for 640x480 with a side of 320, left is 160 and top is 80.
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    // Only the Y plane is written. Each dark module becomes luma 20 at row top+y,
                    // column left+x.
                    frame[(top + y) * width + left + x] = 20;
                }
            }
        }
        return frame;
    }
}
