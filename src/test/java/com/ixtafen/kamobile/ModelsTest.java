package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixtafen.kamobile.model.CouponModel;
import com.ixtafen.kamobile.model.MapItemModel;
import com.ixtafen.kamobile.model.YumSingCategoriesModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ModelsTest extends AppTest {
	@Test
	public void mapLinksGiveTheirPlaceNameAndAddress() {
		MapItemModel full = new MapItemModel("map:/22.308,113.918/Airport/1 Sky Plaza Road");
		assertEquals("22.308", full.getLat());
		assertEquals("113.918", full.getLon());
		assertEquals("Airport", full.getName());
		assertEquals("1 Sky Plaza Road", full.getDesc());
		MapItemModel bare = new MapItemModel("map:22.3,114.1");
		assertEquals("114.1", bare.getLon());
		assertEquals("", bare.getName());
		assertEquals("", bare.getDesc());
	}

	@Test
	public void offersParseWithTheirStoresAndNeedAStore() throws Exception {
		CouponModel coupon = new CouponModel(new JSONObject("{\"store\":\"Tea House\",\"title\":\"2 for 1\","
				+ "\"stores\":[{\"address1\":\"A1\",\"telephone\":\"123\"},{\"address2\":\"B2\"}]}"));
		assertEquals("Tea House", coupon.getStore());
		assertEquals("", coupon.getTopTitle());
		assertEquals(2, coupon.getStoreList().size());
		assertEquals("123", coupon.getStoreList().get(0).getTelephone());
		assertEquals("", coupon.getStoreList().get(1).getAddress1());
		try {
			new CouponModel(new JSONObject("{\"title\":\"no store\"}"));
			fail("a coupon without a store");
		} catch (JSONException expected) {
		}
		YumSingCategoriesModel category = new YumSingCategoriesModel(new JSONObject("{\"id\":\"12\",\"caption\":\"Dining\"}"));
		assertEquals("12", category.getUrl());
		assertEquals("Dining", category.getCaption());
	}
}
