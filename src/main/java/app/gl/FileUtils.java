package app.gl;

import com.norratec.sggl.core.SGException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 工程文件读写工具
 */
public class FileUtils {

    /** Reads a whole UTF-8 text file; an I/O failure throws SGException. */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readStream(in);
        } catch (IOException e) {
            throw new SGException("FileUtils:readFile() exception! path=" + path + " " + e);
        }
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int n;
        while ((n = in.read(buff)) > 0) {
            out.write(buff, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The directory part of the path, ending with '/', or "" when there is none: "/a/b/p.json" gives "/a/b/". */
    public static String getParentPath(String path) {
        int pos = path.lastIndexOf('/');
        return pos >= 0 ? path.substring(0, pos + 1) : "";
    }
}
