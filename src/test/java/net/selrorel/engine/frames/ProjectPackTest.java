/*
 * Checks ProjectPack against packs built byte by byte in a temporary folder. The helper open
 * writes the header and the entry bytes, points the static packDir at the folder and opens the
 * named file. Each test then reads the parsed screen size, orientation, page numbers and page
 * data. For the encoded pack it also reads raw entries by name. One pack holds project.json in the
 * number encoding; the other holds only project_raw.json as plain UTF-8 text.
 */
package net.selrorel.engine.frames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectPackTest {
    /**
     * ContentPageNo "2" is expected to come out as contentPageIndex 1, and "sero" as
     * Orientation.Port; page "0" carries a non-ASCII meta string so the decoding must keep
     * multi-byte UTF-8 intact.
     */
    private static final String PROJECT = "[{\"page\":\"-1\",\"ProjectName\":\"p\",\"ScreenWidth\":1024,\"ScreenHeight\":768,"
            + "\"ScreenDirection\":\"sero\",\"PageCount\":3,\"ContentPageNo\":\"2\",\"MetaString\":\"m\",\"PageName\":[\"a\",\"b\"]},"
            + "{\"page\":\"0\",\"data\":[{\"oid\":\"o\",\"type\":\"image\",\"meta\":\"사자\"}]},{\"page\":\"1\",\"data\":[]}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes a pack in ProjectPack's layout and opens it from the external folder. */
    private ProjectPack open(String fileName, String[] names, byte[][] blobs) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Header layout, little-endian: entry count, header size, then for each entry a 128-byte
        // zero-padded name and two longs, offset and length, so 144 bytes each; two entries give 8
        // + 288 = 296 header bytes.
        ByteBuffer head = ByteBuffer.allocate(8 + names.length * 144).order(ByteOrder.LITTLE_ENDIAN);
        head.putInt(names.length).putInt(8 + names.length * 144);
        // Offsets count from the first byte after the header: entries 3 and 10 bytes long sit at
        // offsets 0 and 3.
        long offset = 0;
        for (int i = 0; i < names.length; i++) {
            byte[] name = new byte[128];
            byte[] given = names[i].getBytes(StandardCharsets.UTF_8);
            // A name longer than 128 UTF-8 bytes makes arraycopy throw.
            System.arraycopy(given, 0, name, 0, given.length);
            head.put(name).putLong(offset).putLong(blobs[i].length);
            offset += blobs[i].length;
        }
        out.write(head.array());
        for (byte[] blob : blobs) {
            out.write(blob);
        }
        try (FileOutputStream file = new FileOutputStream(new File(folder.getRoot(), fileName))) {
            out.writeTo(file);
        }
        // packDir is a static field, so this setting stays in place for later tests until the next
        // open sets it again.
        ProjectPack.packDir = folder.getRoot() + "/";
        ProjectPack pack = new ProjectPack(RuntimeEnvironment.getApplication());
        pack.open(fileName, null, true);
        return pack;
    }

    /** The pack's number encoding: each byte of the UTF-8 text times three, NUL-separated. */
    private static byte[] numberEncoded(String text) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The & 0xff keeps bytes of 0x80 and above positive: '[' (91) becomes "273", and a
            // byte 0xEC (236) becomes "708".
            encoded.append((b & 0xff) * 3).append('\0');
        }
        return encoded.toString().getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void readsNumberEncodedProject() throws Exception {
        byte[] picture = {1, 2, 3};
        ProjectPack pack = open("enc.pln", new String[] {"pic.png", "project.json"},
                new byte[][] {picture, numberEncoded(PROJECT)});
        assertEquals(1024f, pack.screenSize.width, 0f);
        assertEquals(Orientation.Port, pack.orientation);
        assertEquals(1, pack.contentPageIndex);
        assertEquals(1, pack.pageCount);
        assertEquals("사자", ((JSONArray) pack.pageData.get("0")).getJSONObject(0).getString("meta"));
        assertArrayEquals(picture, pack.readEntry("pic.png"));
        // A name that has no entry in the header reads as null rather than throwing.
        assertNull(pack.readEntry("missing.png"));
    }

    @Test
    public void fallsBackToRawProject() throws Exception {
        String raw = "[{\"page\":\"-1\",\"ProjectName\":\"p\",\"ScreenWidth\":1280,\"ScreenHeight\":800,\"ScreenDirection\":\"garo\","
                + "\"PageCount\":1,\"ContentPageNo\":\"\",\"MetaString\":\"\",\"PageName\":[]},{\"page\":\"0\",\"data\":[{\"oid\":\"o\"}]}]";
        ProjectPack pack = open("raw.pln", new String[] {"project_raw.json"}, new byte[][] {raw.getBytes(StandardCharsets.UTF_8)});
        assertEquals(800f, pack.screenSize.height, 0f);
        assertEquals(Orientation.Land, pack.orientation);
        // An empty ContentPageNo is expected to give contentPageIndex -1.
        assertEquals(-1, pack.contentPageIndex);
        assertEquals(1, pack.pageCount);
        assertEquals("o", ((JSONArray) pack.pageData.get("0")).getJSONObject(0).getString("oid"));
    }
}
