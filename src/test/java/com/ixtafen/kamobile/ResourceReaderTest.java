/*
 * Tests resource reading. UtilityHelper.readDeflatedInputStream unwraps a length-prefixed block
 * that is either plain or zlib-deflated, and gives null on bad input. ResourceReader looks up
 * named entries in a pack or a split set of files, returning false or null for absent entries and
 * absent packs.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

import xs2.utils.ResourceReader;
import xs2.utils.UtilityHelper;

public class ResourceReaderTest extends AppTest {
	@Test
	public void wrappedDataIsReadPlainOrInflatedAndBadDataGivesNull() throws Exception {
		byte[] payload = "{\"title\":\"x\"}".getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(plain);
		// In the plain form, the payload length comes first as a big-endian int, followed by the
		// bytes.
		out.writeInt(payload.length);
		out.write(payload);
		out.writeInt(7); // a download's version trailer is ignored
		assertArrayEquals(payload, UtilityHelper.readDeflatedInputStream(new ByteArrayInputStream(plain.toByteArray())));

		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(zlib);
		deflater.write(payload);
		deflater.close();
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		out = new DataOutputStream(deflated);
		// -1 as the first int marks the deflated form. It is followed by the compressed size, the
		// inflated size, then the zlib data.
		out.writeInt(-1);
		out.writeInt(zlib.size());
		out.writeInt(payload.length);
		out.write(zlib.toByteArray());
		assertArrayEquals(payload, UtilityHelper.readDeflatedInputStream(new ByteArrayInputStream(deflated.toByteArray())));

		// Two bytes are too few for even the length int, and the next case declares 9 bytes but
		// supplies only 2.
		assertNull(UtilityHelper.readDeflatedInputStream(new ByteArrayInputStream(new byte[] { 0, 0 })));
		// data shorter than its declared size, plain or deflated
		assertNull(UtilityHelper.readDeflatedInputStream(new ByteArrayInputStream(new byte[] { 0, 0, 0, 9, 1, 2 })));
		byte[] shortDeflated = deflated.toByteArray();
		// Bytes 0 to 3 are the -1 marker, 4 to 7 the compressed size, and 8 to 11 the inflated
		// size. Raising byte 11 therefore declares one more inflated byte than the data yields.
		shortDeflated[11]++;
		assertNull(UtilityHelper.readDeflatedInputStream(new ByteArrayInputStream(shortDeflated)));
		assertNull(UtilityHelper.readDeflatedInputStream(null));
	}

	@Test
	public void packsAndSplitSetsFindTheirEntriesAndMissTheRest() throws Exception {
		Assets.install();
		// index.pack holds /setup/ and /en/hk/ but not the in-flight guide pages, which live in
		// their own pack.
		ResourceReader index = new ResourceReader("/index.pack");
		assertTrue(index.exist("/setup/"));
		assertTrue(new String(index.getResourceData("/en/hk/"), StandardCharsets.UTF_8).startsWith("{\"title\":\"\",\"lang\":\"en\""));
		assertFalse(index.exist("/en/ka_new_inflight/"));
		assertNull(index.getResourceData("/en/ka_new_inflight/"));

		// Images are found by their path within the /data/imgA set.
		ResourceReader images = new ResourceReader("/data/imgA");
		assertEquals(24, images.getResourceImage("/img/frame0.png").getWidth());
		assertNull(images.getResourceImage("/img/none.png"));

		// A missing pack answers every lookup with false or null rather than throwing.
		ResourceReader missing = new ResourceReader("/none.pack");
		assertFalse(missing.exist("/setup/"));
		assertNull(missing.getResourceData("/setup/"));
		assertNull(missing.getResourceJSON("/setup/"));
	}
}
