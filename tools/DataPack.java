/*
 * Turns the text files under data/ into the app's binary files: main runs the content, language,
 * image and Yum Sing packers one after another. Content, image and Yum Sing input is read through
 * lines, and every output goes through write, which places a slash-led name under one of the three
 * roots. Page and image sets become an index and data pair from index, which pack joins into one
 * blob and wrap prefixes with its length. Yum Sing rows become two SQLite databases over JDBC,
 * where the server one also holds the asset rows.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Packs the app's data from the text under data/ into the formats its readers parse: assets under
 * src/main/assets, drawables under src/main/res/drawable, and the content server stand-in's files
 * under stubs/server/files. Run from the project root (see README.md).
 */
public class DataPack {
	/**
	 * These paths are relative, so they resolve against the working directory; write drops the
	 * leading slash of each name before resolving it against one of them.
	 */
	static final Path ASSETS = Paths.get("src/main/assets");
	static final Path SERVER = Paths.get("stubs/server/files");
	static final Path DRAWABLES = Paths.get("src/main/res/drawable");

	public static void main(String[] args) throws Exception {
		packContent();
		packLanguages();
		packImages();
		packYumSing();
	}

	/** Pages of content.txt into packs, installed2 and the updater's list. */
	static void packContent() throws IOException {
		// Asset packs are kept by path so that a later "base" line can find them, and insertion
		// order fixes their order in installed2.
		Map<String, Pack> assetPacks = new LinkedHashMap<>();
		List<Pack> serverPacks = new ArrayList<>();
		Pack pack = null;
		for (String line : lines("data/content.txt")) {
			// A pack line reads "pack kind path version [text]"; the limit of 5 keeps a spaced
			// update text whole, so "pack server /a 3 New things" gives text "New things". Any
			// kind other than asset makes a server pack.
			String[] w = line.split(" ", 5);
			if (w[0].equals("pack")) {
				pack = new Pack(w[2], Integer.parseInt(w[3]), w.length > 4 ? w[4] : "");
				if (w[1].equals("asset")) {
					assetPacks.put(pack.path, pack);
				} else {
					serverPacks.add(pack);
				}
			} else if (w[0].equals("base")) {
				// This copies every page of the asset pack already declared at that path, so later
				// page lines can replace some of them. An unknown path, or a base line before any
				// pack line, throws NullPointerException.
				pack.pages.putAll(assetPacks.get(w[1]).pages);
			} else {
				// A page line is "url rest": the URL maps to the UTF-8 bytes after the first
				// space, and a repeated URL replaces the earlier page. A line with no space throws
				// StringIndexOutOfBoundsException.
				pack.pages.put(w[0], line.substring(w[0].length() + 1).getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream installed = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(installed);
		// The installed2 file holds the UTF "index", a pack count and a path and version per pack,
		// while each asset pack's pages go to their own wrapped pack file.
		out.writeUTF("index");
		out.writeInt(assetPacks.size());
		for (Pack p : assetPacks.values()) {
			out.writeUTF(p.path);
			out.writeInt(p.version);
			write(ASSETS, p.path, wrap(pack(p.pages)));
		}
		write(ASSETS, "/installed2", wrap(installed.toByteArray()));

		// updates2: the newer versions of installed blocks, then the new blocks
		ByteArrayOutputStream updates = new ByteArrayOutputStream();
		out = new DataOutputStream(updates);
		// The first pass lists server packs whose path is also an asset pack, and the second lists
		// the rest; each section is a count, then path, version and text per pack.
		for (boolean installedBlocks : new boolean[] { true, false }) {
			List<Pack> rows = new ArrayList<>();
			for (Pack p : serverPacks) {
				if (assetPacks.containsKey(p.path) == installedBlocks) {
					rows.add(p);
				}
			}
			out.writeInt(rows.size());
			for (Pack p : rows) {
				out.writeUTF(p.path);
				out.writeInt(p.version);
				out.writeUTF(p.text);
			}
		}
		write(SERVER, "/content/updates2", wrap(updates.toByteArray()));
		for (Pack p : serverPacks) {
			ByteArrayOutputStream versioned = new ByteArrayOutputStream();
			out = new DataOutputStream(versioned);
			// The version is appended after the wrapped pack, outside its length prefix.
			out.write(wrap(pack(p.pages)));
			out.writeInt(p.version);
			write(SERVER, "/content" + p.path, versioned.toByteArray());
		}
	}

	/** A content pack: its path, its version, its update text and its pages by URL. */
	static class Pack {
		final String path, text;
		final int version;
		final Map<String, byte[]> pages = new LinkedHashMap<>();

		Pack(String path, int version, String text) {
			this.path = path;
			this.version = version;
			this.text = text;
		}
	}

	/** data/lang/*.txt, one string a line, into /langs.pack. */
	static void packLanguages() throws IOException {
		Map<String, byte[]> tables = new LinkedHashMap<>();
		// listFiles gives no fixed order, so the order of tables in langs.pack follows the file
		// system; a missing folder makes it null and throws here.
		for (File f : new File("data/lang").listFiles()) {
			List<String> strings = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			DataOutputStream table = new DataOutputStream(data);
			List<Integer> offsets = new ArrayList<>();
			for (String s : strings) {
				byte[] utf = s.getBytes(StandardCharsets.UTF_8);
				// Offsets count from the start of the data section, and each string is a 16-bit
				// length plus its bytes, so "Hi" and "Ok" sit at 0 and 4. Both values are 16-bit,
				// so they only hold while the data stays under 65536 bytes.
				offsets.add(data.size());
				table.writeShort(utf.length);
				table.write(utf);
			}
			ByteArrayOutputStream lang = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(lang);
			out.writeInt(offsets.size());
			for (int o : offsets) {
				out.writeShort(o);
			}
			out.writeInt(data.size());
			out.write(data.toByteArray());
			// The file en.txt is stored as /en.lang.
			tables.put("/" + f.getName().replace(".txt", ".lang"), lang.toByteArray());
		}
		write(ASSETS, "/langs.pack", wrap(pack(tables)));
	}

	/** Placeholders of images.txt: a solid rounded shape each, with its word if it has one. */
	static void packImages() throws IOException {
		String kind = null, set = null;
		Map<String, byte[]> images = new LinkedHashMap<>();
		for (String line : lines("data/images.txt")) {
			String[] w = line.split(" ", 4);
			// An "images kind set" line flushes the set collected so far and starts a new one;
			// image lines before the first header have a null kind and are dropped. The last set
			// is written after the loop.
			if (w[0].equals("images")) {
				writeImageSet(kind, set, images);
				kind = w[1];
				set = w[2];
				images = new LinkedHashMap<>();
			} else {
				// For example "icon.png 48x32 #336699 Go" makes a 48 by 32 image, and the limit of
				// 4 lets the word contain spaces.
				String[] size = w[1].split("x");
				images.put(w[0], image(w[0], Integer.parseInt(size[0]), Integer.parseInt(size[1]),
						Color.decode(w[2]), w.length > 3 ? w[3] : null));
			}
		}
		writeImageSet(kind, set, images);
	}

	static void writeImageSet(String kind, String set, Map<String, byte[]> images) throws IOException {
		if (kind == null) {
			return;
		}
		// Res images each become a drawable file, and the set name is not used.
		if (kind.equals("res")) {
			for (Map.Entry<String, byte[]> image : images.entrySet()) {
				write(DRAWABLES, "/" + image.getKey(), image.getValue());
			}
		} else if (set.endsWith("/")) {
			for (Map.Entry<String, byte[]> image : images.entrySet()) {
				write(kind.equals("asset") ? ASSETS : SERVER, set + image.getKey(), image.getValue());
			}
		} else if (set.contains(".pack")) {
			write(ASSETS, set, wrap(pack(images)));
		} else {
			// Any other set becomes an index pair named set0 and set1, both in the assets.
			byte[][] files = index(images);
			write(ASSETS, set + "0", wrap(files[0]));
			write(ASSETS, set + "1", wrap(files[1]));
		}
	}

	static byte[] image(String name, int width, int height, Color color, String word) throws IOException {
		boolean jpeg = name.endsWith(".jpg");
		// JPEG has no alpha, so it gets an RGB image filled to the edges, while PNG gets ARGB with
		// transparent corners; the arc is a third of the shorter side, 10 for 48 by 32.
		BufferedImage img = new BufferedImage(width, height, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(color);
		int arc = Math.min(width, height) / 3;
		if (jpeg) {
			g.fillRect(0, 0, width, height);
		} else {
			g.fillRoundRect(0, 0, width, height, arc, arc);
		}
		if (word != null) {
			// The luma weights are scaled by 1000, so #336699 gives 51*299 + 102*587 + 153*114 =
			// 92565, which is under 140000 and so gets white text.
			boolean dark = color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114 < 140000;
			g.setColor(dark ? Color.WHITE : Color.BLACK);
			// The size is two fifths of the height but at least 10, so a height of 32 gives 12.
			g.setFont(new Font("DejaVu Sans", Font.BOLD, Math.max(10, height * 2 / 5)));
			FontMetrics m = g.getFontMetrics();
			// This centres the font's line box and adds the ascent to turn its top into the
			// baseline.
			g.drawString(word, (width - m.stringWidth(word)) / 2, (height - m.getHeight()) / 2 + m.getAscent());
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, jpeg ? "jpg" : "png", png);
		return png.toByteArray();
	}

	/** The Yum Sing database: ysdata.db for the assets and a newer one for the server. */
	static void packYumSing() throws Exception {
		Map<String, String> rows = new LinkedHashMap<>();
		Map<String, String> serverRows = new LinkedHashMap<>();
		for (String line : lines("data/yumsing.txt")) {
			// A "server: " prefix, 8 characters long, puts the row only in the server database;
			// other rows go in both. The key ends before " {", the value starts at the brace, and
			// a repeated key keeps its first position but takes the later value.
			boolean server = line.startsWith("server: ");
			String row = server ? line.substring(8) : line;
			String key = row.substring(0, row.indexOf(" {"));
			serverRows.put(key, row.substring(key.length() + 1));
			if (!server) {
				rows.put(key, row.substring(key.length() + 1));
			}
		}
		database(ASSETS.resolve("yumsing/ysdata.db"), rows);
		database(SERVER.resolve("yumsing/ysdata.db"), serverRows);
	}

	static void database(Path file, Map<String, String> rows) throws Exception {
		Files.createDirectories(file.getParent());
		// The old file is deleted so that CREATE TABLE starts from an empty database.
		Files.deleteIfExists(file);
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file)) {
			Statement s = db.createStatement();
			s.execute("CREATE TABLE categories_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,data BLOB,lang TEXT)");
			s.execute("CREATE TABLE coupon_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,data BLOB,catid INTEGER,lang TEXT)");
			s.execute("PRAGMA user_version = 1");
			PreparedStatement categories = db.prepareStatement("INSERT INTO categories_data (data, lang) VALUES (?, ?)");
			PreparedStatement coupons = db.prepareStatement("INSERT INTO coupon_data (data, catid, lang) VALUES (?, ?, ?)");
			for (Map.Entry<String, String> row : rows.entrySet()) {
				// The key "categories lang" fills categories_data; any other key is read as "word
				// catid lang", so "coupons 3 en" stores catid 3 with lang en.
				String[] key = row.getKey().split(" ");
				byte[] json = row.getValue().getBytes(StandardCharsets.UTF_8);
				if (key[0].equals("categories")) {
					categories.setBytes(1, json);
					categories.setString(2, key[1]);
					categories.executeUpdate();
				} else {
					coupons.setBytes(1, json);
					coupons.setInt(2, Integer.parseInt(key[1]));
					coupons.setString(3, key[2]);
					coupons.executeUpdate();
				}
			}
		}
	}

	/** A ResourceReader index and its data file: entries are "int size, bytes" in file 1. */
	static byte[][] index(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream index = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
		DataOutputStream idx = new DataOutputStream(index), dat = new DataOutputStream(data);
		idx.writeInt(entries.size());
		for (Map.Entry<String, byte[]> e : entries.entrySet()) {
			idx.writeUTF(e.getKey());
			// The top byte holds the 1 of file 1 and the low 24 bits the entry's offset in the
			// data file, so a second entry after a 100-byte first is at 104, giving 0x01000068.
			idx.writeInt(1 << 24 | data.size());
			dat.writeInt(e.getValue().length);
			dat.write(e.getValue());
		}
		return new byte[][] { index.toByteArray(), data.toByteArray() };
	}

	/** A ".pack" container: int count, then int length and bytes of the index and of file 1. */
	static byte[] pack(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pack);
		byte[][] files = index(entries);
		// Since index always returns two arrays, this count is always 2.
		out.writeInt(files.length);
		for (byte[] f : files) {
			out.writeInt(f.length);
			out.write(f);
		}
		return pack.toByteArray();
	}

	/** The plain wrapper: int length, then the bytes. */
	static byte[] wrap(byte[] payload) throws IOException {
		ByteArrayOutputStream wrapped = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(wrapped);
		out.writeInt(payload.length);
		out.write(payload);
		return wrapped.toByteArray();
	}

	static List<String> lines(String file) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			// Only lines that are empty or start with # are dropped, so an indented # line is
			// kept.
			if (!line.isEmpty() && !line.startsWith("#")) {
				lines.add(line);
			}
		}
		return lines;
	}

	static void write(Path root, String name, byte[] data) throws IOException {
		// The first character of the name is dropped before resolving, so "/installed2" becomes
		// src/main/assets/installed2.
		Path file = root.resolve(name.substring(1));
		Files.createDirectories(file.getParent());
		Files.write(file, data);
	}
}
