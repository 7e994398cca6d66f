/*
 * Checks that QrCodeEncoder.encode and QrCodeActivity.decode agree, with native graphics so
 * bitmaps hold real pixels. The encode–decode tests run without an activity; the scanner test
 * builds QrCodeActivity, calls its surface and preview callbacks by hand with a made-up NV21
 * frame, and waits for it to finish with the decoded text as its result.
 */
package com.cynolio.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.cynolio.R;

import com.cynolio.qrcode.android.QrCodeActivity;
import com.cynolio.qrcode.encoder.QrCodeEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * My QR draws what the scanner reads back, from a picture or a camera frame; what holds no code
 * reads as none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    @Test
    public void encodedCodeDecodesToItsContent() {
        // The query holds non-ASCII characters, so the round trip covers multi-byte text as well
        // as plain ASCII.
        String link = "http://127.0.0.1:18080/qr/u/42?名=张三";
        assertEquals(link, QrCodeActivity.decode(QrCodeEncoder.encode(link, 300, 300, null)));

        // A solid red 20×20 logo is drawn over a 300×300 code, and the decode must still return
        // the full link.
        Bitmap logo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        assertEquals(link, QrCodeActivity.decode(QrCodeEncoder.encode(link, 300, 300, logo)));
    }

    @Test
    public void noContentNoCode() {
        // Empty content gives no bitmap at all, and a plain white bitmap decodes to null rather
        // than to some text.
        assertNull(QrCodeEncoder.encode("", 300, 300, null));
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(QrCodeActivity.decode(blank));
    }

    @Test
    public void scannerReadsACameraFrameAndReturnsTheText() throws Exception {
        QrCodeActivity activity = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        // surfaceCreated is called by hand with the preview view's holder, as the surface callback
        // would call it, before any frame is passed in.
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square whose side is the preview height, so it fits inside the wider
        // frame.
        Bitmap code = QrCodeEncoder.encode("http://127.0.0.1:18080/qr/t/7", size.height, size.height, null);
        // An NV21 frame: the code's luminance in the Y plane, centred, the rest white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);
        // Centres the square: for a 640×480 preview, left = (640 − 480) / 2 = 80.
        int left = (size.width - size.height) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                // Row-major luma index; black code pixels become 0 and everything else 0xFF.
                frame[y * size.width + left + x] = (byte) (code.getPixel(x, y) == Color.BLACK ? 0 : 0xFF);
            }
        }
        activity.onPreviewFrame(frame, camera);
        // Decoding can finish after onPreviewFrame returns, so this polls up to 100 rounds until
        // the activity finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://127.0.0.1:18080/qr/t/7", shadowOf(activity).getResultIntent().getStringExtra("codedContent"));
    }
}
