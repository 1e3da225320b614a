/*
 * Reads a project from a single pack file, taken from the app assets or from packDir on external
 * storage. loadEntries reads the pack header and name index into entries; readEntry then copies
 * the whole pack once into a cache file and reads each entry's bytes from it by offset. open ties
 * these steps together: it loads the index, gets the project JSON from a file on disk, an encoded
 * pack entry or a raw pack entry, and splits it into project settings and per-page data arrays.
 * loadBitmap decodes an entry into a Bitmap and picks its pixel format by name.
 */
package net.selrorel.engine.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectPack {
	/**
	 * Folder used when external is set; it ends in a slash because pack names are appended to it
	 * directly.
	 */
	public static String packDir = Environment.getExternalStorageDirectory() + "/FongSticker/pln/";
	private Context context;
	/**
	 * Number of index records, read from the pack header; readEntry uses it to find where the data
	 * area starts.
	 */
	private int entryCount;
	public ScreenSize screenSize;
	public Orientation orientation;
	public String projectName;
	public String metaString;
	public int contentPageIndex;
	public int pageCount;
	public String language;
	public boolean loaded;
	/**
	 * Maps a page number string to that page's JSON array of element data; filled by open.
	 */
	public Map pageData;
	public boolean hasThumbnail;
	public String thumbnailDir;
	public String[] pageNames;
	public boolean dirty = false;
	public String baseDir;
	public String projectFileName;
	public String additionDir;
	public MediaPlayer bgmPlayer = null;
	public boolean external = false;

	private int dataOffset;
	/**
	 * Maps entry names to PackEntry records; filled by loadEntries and read by readEntry.
	 */
	public Map entries = new HashMap();
	public String bgmName;
	/**
	 * Name of the pack whose index is loaded; it also names the cache copy, and it is reset to
	 * null when reading the index fails so that a later call retries.
	 */
	public String currentFile;

	/**
	 * Images that loadBitmap decodes as ARGB_8888; each name is localized before the compare, so
	 * under kor an eng_ entry matches the kor_ file name.
	 */
	private String mirroredImages[] = {
			"eng_giraffe_eng.png",
			"eng_gazelle.png",
			"eng_zebra_eng.png",
			"eng_lion_eng.png",
			"eng_wildebeest_eng.png",
			"eng_monkey_eng.png",
			"eng_gorilla_eng.png",
			"eng_buffalo_eng.png",
			"eng_wildpig_eng.png",
			"eng_crocodile_eng.png",
			"eng_turtle_eng.png",
			"eng_camel_eng.png",
			"eng_hyena_eng.png",
			"eng_1_cham_eng.png",
			"eng_mole_eng.png",
			"eng_ostrich_eng.png",
			"eng_rhino_eng.png",
			"eng_snake_eng.png",
			"eng_leopard_eng.png",
			"eng_eleph_eng.png",
			"eng_hippo_eng.png",
			"eng_seal_eng.png",
			"eng_peng_eng.png"
	};

	public ProjectPack(Context context) {
		this.context = context;
	}

	/**
	 * Reads the first 8 bytes of buffer as a little-endian long, e.g. 0x10 followed by seven zero
	 * bytes gives 16.
	 */
	private long readLong(byte[] buffer) {
		byte[] temp = new byte[8];
		System.arraycopy(buffer, 0, temp, 0, 8);
		ByteBuffer bb = ByteBuffer.wrap(temp);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		return bb.getLong();
	}

	/**
	 * Builds an int from the first four bytes in little-endian order, masking each byte so that a
	 * negative byte cannot spread sign bits; bytes 0x2C, 0x01, 0, 0 give 300.
	 */
	private int readInt(byte[] buffer) {
		return ((buffer[3] << 24) & 0xff000000)
				| ((buffer[2] << 16) & 0x00ff0000)
				| ((buffer[1] << 8) & 0x0000ff00)
				| ((buffer[0] << 0) & 0x000000ff);
	}

	/**
	 * Swaps a leading language tag to match language, replacing only the first match: under kor,
	 * eng_lion_eng.png becomes kor_lion_eng.png. Under kr, names starting with eng are left alone,
	 * so only a bare en prefix changes; any other language returns the name unchanged.
	 */
	private String localize(String fileName) {
		String language = this.language;
		if (language.equals("kor")) {
			if (fileName.startsWith("eng")) {
				fileName = fileName.replaceFirst("eng", "kor");
			}
		} else if (language.equals("eng")) {
			if (fileName.startsWith("kor")) {
				fileName = fileName.replaceFirst("kor", "eng");
			}
		} else if (language.equals("en")) {
			if (fileName.startsWith("kr")) {
				fileName = fileName.replaceFirst("kr", "en");
			}
		} else if (language.equals("kr")) {
			if (fileName.startsWith("en") && !fileName.startsWith("eng")) {
				fileName = fileName.replaceFirst("en", "kr");
			}
		}

		byte[] temp = null;
		temp = fileName.getBytes(Charset.forName("UTF-8"));
		return new String(temp, Charset.forName("UTF-8"));
	}

	/**
	 * Reads a pack index only when fileName differs from currentFile, so a repeated open of the
	 * same pack skips the read. Layout: a 4-byte little-endian entry count and a 4-byte data
	 * offset, then for each entry a 128-byte UTF-8 name, an 8-byte offset and an 8-byte size, 144
	 * bytes per record.
	 */
	public void loadEntries(String fileName) {
		if ((this.currentFile == null)
				|| (this.currentFile.compareTo(fileName) != 0)) {
			this.currentFile = fileName;
		} else {
			return;
		}
		byte[] buffer = new byte[1024];
		BufferedInputStream bufferedStream = null;
		try {
			// external selects the file of that name under packDir instead of the bundled asset.
			if (!this.external) {
				bufferedStream = new BufferedInputStream(context.getAssets().open(fileName));
			} else {
				bufferedStream = new BufferedInputStream(new FileInputStream(packDir.toString() + fileName));
			}
			bufferedStream.read(buffer, 0, 4);
			this.entryCount = readInt(buffer);

			bufferedStream.read(buffer, 0, 4);
			this.dataOffset = readInt(buffer);

			for (int i = 0; i < this.entryCount; ++i) {
				PackEntry entry = new PackEntry(this);
				byte[] nameBuffer = new byte[128];
				bufferedStream.read(nameBuffer, 0, 128);
				// trim strips characters up to and including space, NUL padding among them, from
				// both ends of the fixed 128-byte name field.
				entry.name = new String(nameBuffer, "UTF-8").trim();

				bufferedStream.read(buffer, 0, 8);
				entry.offset = readLong(buffer);

				bufferedStream.read(buffer, 0, 8);
				entry.size = readLong(buffer);

				this.entries.put(entry.name, entry);
			}
			bufferedStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Clearing currentFile lets the next call with the same name try again instead of
			// returning early.
			this.currentFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			this.currentFile = null;
		}
	}

	/**
	 * Fills the project settings from the page "-1" object; a missing or mistyped required key
	 * throws, is caught and printed, and leaves the later fields as they were.
	 */
	public void parseProject(JSONObject project) {
		try {
			this.projectName = project.getString("ProjectName");
			this.screenSize = new ScreenSize(this, project.getDouble("ScreenWidth"), project.getDouble("ScreenHeight"));

			String orientation = project.getString("ScreenDirection");
			// Only the exact value "sero" selects Port; any other value gives Land.
			if ((orientation == null) || orientation.compareTo("sero") != 0) {
				this.orientation = Orientation.Land;
			} else {
				this.orientation = Orientation.Port;
			}

			this.pageCount = project.getInt("PageCount");
			// ContentPageNo is one-based text: "3" gives index 2, and an empty string gives -1.
			this.contentPageIndex = ((project.getString("ContentPageNo")
					.compareTo("")) != 0) ? (Integer.parseInt(project
					.getString("ContentPageNo")) - 1) : -1;
			this.metaString = project.getString("MetaString");
			// When the HasThumnbnail key is missing, hasThumbnail defaults to true.
			this.hasThumbnail = project.opt("HasThumnbnail") != null ? project
					.getBoolean("HasThumnbnail") : true;

			JSONArray pageNames = project.getJSONArray("PageName");

			this.pageNames = new String[pageNames.length()];
			for (int i = 0, l = pageNames.length(); i < l; ++i) {
				this.pageNames[i] = pageNames.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before readEntry or loadBitmap, because it sets external and loads the index, and
	 * both of those read them. Each call also resets the folder names, the language to kor, and
	 * pageData.
	 */
	public void open(String packFile, String jsonFile, boolean external) {

		this.external = external;

		loadEntries(packFile);

		this.baseDir = "";
		this.projectFileName = "project.json";
		this.thumbnailDir = "Thumbnails";
		this.additionDir = "Addition";
		this.loaded = false;
		this.language = "kor";
		this.pageData = new HashMap();
		String jsonText = null;
		// A jsonFile that exists on disk takes priority over the pack's project entries.
		if ((jsonFile != null) && new File(jsonFile).exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(jsonFile));
				String line = null;
				jsonText = "";
				while ((line = reader.readLine()) != null) {
					jsonText += line;
				}
				reader.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			byte[] projectData = readEntry("project.json");
			if (projectData != null) {
				// NUL-separated numbers, each a character code multiplied by 3
				String text = new String(projectData);
				String[] numbers = text.split("\0");
				char[] temp = new char[numbers.length];
				for (int i = 0, l = numbers.length; i < l; ++i) {
					try {
						int num = Integer.parseInt(numbers[i]);
						// A piece that does not parse as a number leaves a NUL char at that
						// position in the text.
						temp[i] = (char) (num / 3);
					} catch (NumberFormatException e) {
					}
				}
				jsonText = new String(temp);
			}
		}

		// Falls back to the project_raw.json entry, read as plain UTF-8, when neither source
		// produced text.
		if (jsonText == null) {
			try {
				byte[] projectData = readEntry("project_raw.json");
				jsonText = new String(projectData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		try {
			// The project is an array of page objects: page "-1" holds the project settings and
			// every other page holds a data array.
			JSONArray project = new JSONArray(jsonText);
			for (int i = 0; i < project.length(); ++i) {
				JSONObject page = project.getJSONObject(i);
				String pageNo = page.getString("page");
				if (pageNo.compareTo("-1") == 0) {
					parseProject(page);
				} else {
					JSONArray pageData = page.getJSONArray("data");
					// Pages with an empty data array are left out of pageData.
					if (pageData.length() > 0) {
						// Each char is turned back into one byte with ISO-8859-1 and the bytes are
						// decoded as UTF-8, so UTF-8 text that was read as one char per byte comes
						// back as the intended characters; chars above U+00FF become '?'.
						this.pageData.put(pageNo, new JSONArray(new String(
								pageData.toString().getBytes("ISO-8859-1"),
								"UTF-8")));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// pageCount ends up as the number of stored pages, replacing the PageCount value from
		// parseProject, so pages with empty data are not counted.
		this.pageCount = pageData.size();
	}

	/**
	 * Decodes a pack entry into a Bitmap. ARGB_4444, at 2 bytes per pixel, is the default; the
	 * listed images and any name containing "bg" use ARGB_8888.
	 */
	public Bitmap loadBitmap(String fileName) {
		byte[] data = readEntry(fileName);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		for (int i = 0; i < this.mirroredImages.length; ++i) {
			if (this.localize(this.mirroredImages[i]).equals(fileName)) {
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				break;
			}
		}
		if (fileName.contains("bg")) {
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		return result;
	}

	/**
	 * Returns the named entry's bytes, or null when the name is not in the index. The first call
	 * for a pack copies the whole pack into the cache directory as "cache_" plus the pack name,
	 * and later calls reuse that copy, so a pack changed under the same name is read from the old
	 * copy until the cache file is removed.
	 */
	public byte[] readEntry(String key) {
		byte[] data = null;
		try {
			PackEntry entry = (PackEntry) this.entries.get(key);
			if (entry == null) {
				return null;
			}

			final int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			BufferedInputStream bufferedStream = null;

			// entry data follows the 8-byte header and the 144-byte index records
			long dataOffset = this.entryCount * 144 + 8;
			// Entry offsets count from the start of the data area: with 3 entries the data starts
			// at byte 440, so an entry at offset 100 is read from byte 540.
			long offset = entry.offset + dataOffset;
			File file = new File(context.getCacheDir(), "cache_" + this.currentFile);
			if (!file.exists()) {
				if (this.external) {
					bufferedStream = new BufferedInputStream(new FileInputStream(packDir.toString() + this.currentFile));
				} else {
					bufferedStream = new BufferedInputStream(context.getAssets().open(this.currentFile));
				}
				OutputStream fileOutputStream = new FileOutputStream(file);
				int readedBytes = 0;
				while ((readedBytes = bufferedStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, readedBytes);
				}
				bufferedStream.close();
				fileOutputStream.flush();
				fileOutputStream.close();
			}

			FileInputStream fileInputStream = new FileInputStream(file);
			FileChannel fileChannel = fileInputStream.getChannel();
			// The buffer is sized from the index entry, so an entry's size must fit in an int.
			data = new byte[(int) entry.size];
			ByteBuffer byteBuffer = ByteBuffer.wrap(data);
			// Positional read at the absolute offset; it does not use or move the channel's own
			// position.
			fileChannel.read(byteBuffer, offset);
			byteBuffer.clear();
			fileChannel.close();
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return data;
	}
}
