/*
 * Encodes invoice-style text as a QR PNG, then decodes it back with ZXing to prove the round trip
 * keeps the text.
 */
package kd.imc.rim.file.utils.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

class QRCodeUtilTest {

    @Test
    void encoderQRCodeBytePngDecodesToTheText() throws Exception {
        String text = "01,10,,24322000000012345678,1130.00,20241201,,";
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(QRCodeUtil.encoderQRCodeByte(text)));
        // The generated image is 148 pixels wide.
        assertEquals(148, image.getWidth());
        // a quiet zone around the code, as a scanner sees it on the page
        BufferedImage page = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // The default drawing colour of a new image's Graphics is white, so this fills the page
        // white.
        page.getGraphics().fillRect(0, 0, 200, 200);
        // (200 − 148) / 2 = 26, so the code is centred with a 26-pixel margin on each side.
        page.getGraphics().drawImage(image, 26, 26, null);
        String decoded = new MultiFormatReader()
            .decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(page)))).getText();
        assertEquals(text, decoded);
    }
}
