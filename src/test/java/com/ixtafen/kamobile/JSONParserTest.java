/*
 * Tests JSONParser, a pull parser over UTF-8 bytes that returns objects as Hashtable and arrays as
 * Vector. The static parse and refused helpers are also used by other tests. They build page trees
 * and check that malformed input throws.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import xs2.custom.ContentManager;
import xs2.jsonpull.JSONParser;

public class JSONParserTest extends AppTest {
	static Hashtable parse(String json) throws Exception {
		// The input must open with an object: skip consumes the leading brace, and parseObject
		// reads the rest, so a top-level array is refused.
		JSONParser parser = new JSONParser(json.getBytes(StandardCharsets.UTF_8));
		parser.skip('{');
		return parser.parseObject();
	}

	@Test
	public void compactPagesParseIntoTablesAndVectors() throws Exception {
		// Escaped quotes and non-ASCII letters survive, integers come back as Long, and true comes
		// back as Boolean.
		Hashtable page = parse("{\"title\":\"Café \\\"Nº1\\\"\",\"n\":42,\"ok\":true,"
				+ "\"children\":[[\"A\",\"/a/\",\"a.png\"],[\"B\",\"/b/\"]],\"body\":[[\"p\",\"class\",\"title\",[\"T\",[\"b\",[\"x\"]]]]]}");
		assertEquals("Café \"Nº1\"", page.get("title"));
		assertEquals(42L, page.get("n"));
		assertEquals(Boolean.TRUE, page.get("ok"));
		Vector children = (Vector) page.get("children");
		assertEquals(Arrays.asList("A", "/a/", "a.png"), children.get(0));
		assertEquals(Arrays.asList("B", "/b/"), children.get(1));
		// This body element is [tag, attribute name, value, children]. Index 2 is the class value,
		// and the second child is the nested b element.
		Vector p = (Vector) ((Vector) page.get("body")).get(0);
		assertEquals("title", p.get(2));
		assertEquals("b", ((Vector) ((Vector) p.get(3)).get(1)).get(0));
	}

	@Test
	public void spacedJsonWithBooleansNullsFractionsAndEmojiParses() throws Exception {
		Hashtable page = parse("{ \"a\" : [ 1 , true, false, \"x\" ] , \"n\" : null, \"f\": 1.5, \"e\": \"\ud83d\ude00\" }");
		assertEquals(Arrays.asList(1L, true, false, "x"), page.get("a"));
		// A null value leaves no key at all, since a Hashtable cannot hold null.
		assertFalse(page.containsKey("n"));
		// Fractions come back as Double.
		assertEquals(1.5, page.get("f"));
		assertEquals("\ud83d\ude00", page.get("e"));

		// After the closing brace only whitespace remains, so next reports END_DOCUMENT.
		JSONParser done = new JSONParser("{} ".getBytes(StandardCharsets.UTF_8));
		done.skip('{');
		done.skip('}');
		assertEquals(JSONParser.END_DOCUMENT, done.next());
		assertTrue("truncated input", refused("{\"a\":[1,"));
	}

	/**
	 * Catches Throwable so that any failure, checked or unchecked, counts as a refusal.
	 */
	static boolean refused(String json) {
		try {
			parse(json);
			return false;
		} catch (Throwable expected) {
			return true;
		}
	}

	@Test
	public void badInputIsRefusedAndMissingPagesReadAsEmpty() throws Exception {
		assertTrue("a value that is no JSON value", refused("{\"title\":@}"));
		assertTrue("a page must be an object", refused("[\"a\"]"));
		Assets.install();
		// A page absent from the packs reads as an empty table rather than null.
		assertEquals(0, ContentManager.readJSON("/nowhere/").size());
	}
}
