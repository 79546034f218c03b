/*
 * Checks L10n. Strings come from a per-language table indexed by number, and initMessages switches
 * tables. An unknown code leaves the current language and URL prefix as they were, and an index
 * with no entry yields an empty string.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import xs2.utils.L10n;

public class LanguageTablesTest extends AppTest {
	@Test
	public void tablesLoadByLanguageAndAnUnknownOneKeepsTheCurrent() throws Exception {
		// before any table is loaded every string is empty
		assertEquals("", L10n.__(3));
		Assets.install();
		L10n.initMessages("tc");
		assertEquals("tc", L10n.getCurrentLanguage());
		// Entry 29 holds the table's own language code.
		assertEquals("tc", L10n.__(29));
		assertEquals("設定", L10n.__(23));
		L10n.initMessages("jp");
		// jp has no table, so tc stays current.
		assertEquals("tc", L10n.getCurrentLanguage());
		assertEquals("/tc/", L10n.getCurrentLangPrefix());
		assertEquals("tc", L10n.__(29));
		L10n.initMessages("en");
		assertEquals("Settings", L10n.__(23));
		assertEquals("Regional business class", L10n.__(74));
		// Index 76 has no entry in the en table.
		assertEquals("", L10n.__(76));
	}
}
