// Stand-in for the media hosts behind the app's images and audio files: the local server makes
// short audio files and plain images in code, so nothing is downloaded.
package localserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

public final class Media {

    public static final int SAMPLE_RATE = 8000;

    static {
        // Images are drawn off screen; no display is needed or wanted.
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private Media() {
    }

    /** The length in bytes of wav(seconds, ...). */
    public static int wavSize(int seconds) {
        return 44 + SAMPLE_RATE * Math.max(1, seconds) * 2;
    }

    /**
     * A mono 16-bit PCM WAV file of the given length: a sine tone whose pitch comes from the seed,
     * so each post's audio sounds and hashes differently.
     */
    public static byte[] wav(int seconds, String seed) {
        int samples = SAMPLE_RATE * Math.max(1, seconds);
        int dataSize = samples * 2;
        ByteBuffer buffer = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(new byte[]{'R', 'I', 'F', 'F'});
        buffer.putInt(36 + dataSize);
        buffer.put(new byte[]{'W', 'A', 'V', 'E'});
        buffer.put(new byte[]{'f', 'm', 't', ' '});
        buffer.putInt(16);              // size of the fmt chunk
        buffer.putShort((short) 1);     // PCM
        buffer.putShort((short) 1);     // mono
        buffer.putInt(SAMPLE_RATE);
        buffer.putInt(SAMPLE_RATE * 2); // byte rate
        buffer.putShort((short) 2);     // block align
        buffer.putShort((short) 16);    // bits per sample
        buffer.put(new byte[]{'d', 'a', 't', 'a'});
        buffer.putInt(dataSize);
        double frequency = 220 + Math.floorMod(seed == null ? 0 : seed.hashCode(), 440);
        for (int i = 0; i < samples; i++) {
            double value = Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE);
            buffer.putShort((short) (value * 0.3 * Short.MAX_VALUE));
        }
        return buffer.array();
    }

    /** A PNG of the given size in one colour taken from the name, with a darker band across it. */
    public static byte[] png(int width, int height, String name) throws IOException {
        width = Math.max(1, Math.min(width, 2000));
        height = Math.max(1, Math.min(height, 2000));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        float hue = Math.floorMod(name == null ? 0 : name.hashCode(), 360) / 360f;
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.85f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.55f));
        g.fillRect(0, height * 2 / 5, width, Math.max(1, height / 5));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
