/*
 * Loads resources from the jar root by name. Images go through the platform's createImage. Raw
 * bytes are read from the resource stream in 1 KB chunks into a growing buffer, through one lazily
 * created shared instance.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Assets {
    private static Assets instance;

    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
        }

        return instance;
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException e) {
            // Failures become unchecked with only the resource name as the message.
            throw new RuntimeException(name);
        }
    }

    public byte[] loadBytes(String name) throws IOException {
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException(name);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }

        in.close();
        return out.toByteArray();
    }
}
