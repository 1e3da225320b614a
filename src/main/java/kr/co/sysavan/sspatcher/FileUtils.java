/*
 * File helpers rooted in the app's files folder. getFile builds paths there, readString and
 * writeString convert UTF-8 text to and from whole-file byte reads and writes, and getChecksum
 * hashes a file in chunks. Callers check for null or false instead of catching exceptions. Read
 * and write failures are logged at debug level; checksum failures are not.
 */
package kr.co.sysavan.sspatcher;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files under the application's files folder. Reads and writes report failure by returning null
 * or false rather than throwing.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** A relative path under getFilesDir(); null or empty gives the folder itself. */
    public static File getFile(String rel) {
        File base = AppContextHolder.get().getFilesDir();
        if (rel == null || rel.length() == 0) {
            return base;
        }
        return new File(base, rel);
    }

    public static String readString(File file) {
        // A missing path and a folder both give null, the same result as an I/O error.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The buffer is sized from the file's length and filled by one readFully, so a file
            // that shrinks while being read ends in EOFException, which is caught below and gives
            // null.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new String(data, Charset.forName("UTF-8"));
        } catch (IOException e) {
            Logger.debug("sspatcher", e.toString());
            return null;
        }
    }

    public static boolean writeString(File file, String text) {
        // Null text returns false without creating or touching the file.
        return text != null && writeFile(file, text.getBytes(Charset.forName("UTF-8")));
    }

    public static boolean writeFile(File file, byte[] data) {
        if (file == null || data == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Missing parent folders are made first; if that fails, opening the stream throws and the
        // method returns false.
        if (parent != null) {
            parent.mkdirs();
        }
        // FileOutputStream truncates, so an existing file is replaced, not appended to.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger.debug("sspatcher", e.toString());
            return false;
        }
    }

    /** Lower-case hex MD5 of the file, or null when it cannot be read. */
    public static String getChecksum(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The file is hashed in 8 KB chunks, so it is never held in memory whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Masking with 0xff keeps each byte to two hex digits, e.g. byte -1 prints as ff;
                // the 16-byte digest gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
