package com.cynolio.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cynolio.qrcode.android.QrCodeActivity;
import com.cynolio.qrcode.encoder.QrCodeEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** My QR draws what the scanner reads back, a logo included; what holds no code reads as none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    @Test
    public void encodedCodeDecodesToItsContent() {
        String link = "http://127.0.0.1:18080/qr/u/42?名=张三";
        assertEquals(link, QrCodeActivity.decode(QrCodeEncoder.encode(link, 300, 300, null)));

        Bitmap logo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        assertEquals(link, QrCodeActivity.decode(QrCodeEncoder.encode(link, 300, 300, logo)));
    }

    @Test
    public void noContentNoCode() {
        assertNull(QrCodeEncoder.encode("", 300, 300, null));
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(QrCodeActivity.decode(blank));
    }
}
