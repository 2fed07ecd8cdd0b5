/*
 * Stand-in for the android-serialport-api library's SerialPort, whose native part can't run on the
 * JVM. It opens the device file for reading and writing as it stands; baudrate and flags are taken
 * and not applied (a pseudo-terminal ignores them). Where the system property serialport.dir is
 * set, it stands for the device's folder: /dev/ttyS4 is then opened as <serialport.dir>/ttyS4.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        String dir = System.getProperty("serialport.dir");
        if (dir != null) {
            device = new File(dir, device.getName());
        }
        // Opening for reading first throws on a missing device, so no file is created.
        mFileInputStream = new FileInputStream(device);
        mFileOutputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() {
        try {
            mFileInputStream.close();
            mFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
