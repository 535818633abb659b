/*
 * Checks that Utils.MD5 gives fixed lowercase hex digests, that patternMatcher applies the
 * registration phone regex, and which JSON shapes getjsonText and getjsonObjText build, decoding
 * their output with JSONIC.
 */
package com.cynelia.rwb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.junit.Test;

/**
 * Utils 的规则：MD5、注册页的手机号正则、jsonText 的格式
 */
public class UtilsTest {

	/** RegisterActivity 的手机号正则 */
	private static final String PHONE_REGEX = "^[1][3-8]+\\d{9}";

	@Test
	public void md5IsLowerHexOfUtf8() {
		assertEquals("a70e48cd73aad411ba42975fc5f79a2b", Utils.MD5("13800138000mcrwb"));
		assertEquals("60fdab9bf6fb5e82d7d5f0288dbdd253", Utils.MD5("人气"));
	}

	@Test
	public void phonePattern() {
		// [3-8]+ backtracks to the single "3", leaving nine digits for \d{9}.
		assertTrue(Utils.patternMatcher(PHONE_REGEX, "13800138000"));
		// The second digit 2 is outside [3-8], so nothing matches.
		assertFalse(Utils.patternMatcher(PHONE_REGEX, "12800138000"));
		assertFalse(Utils.patternMatcher(PHONE_REGEX, "1380013800a"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void jsonTextShapes() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("member_id", "12");
		params.put("last_message_id", null);

		Map<String, Object> flat = JSON.decode(Utils.getjsonText(params));
		// Size 1 shows that getjsonText drops the key whose value is null.
		assertEquals(1, flat.size());
		assertEquals("12", flat.get("member_id"));

		Map<String, Object> groups = JSON.decode(Utils.getjsonObjText(params,
				Arrays.asList("g1", "g2")));
		assertEquals("12", groups.get("member_id"));
		// Each id in the list becomes an object with a single group_id field.
		assertEquals(JSON.decode("[{\"group_id\":\"g1\"},{\"group_id\":\"g2\"}]"),
				groups.get("group_list"));

		HashMap<String, String> pagination = new HashMap<String, String>();
		pagination.put("page", "1");
		pagination.put("count", "10");
		Map<String, Object> paged = JSON.decode(Utils.getjsonObjText(params, pagination));
		// Two keys remain, member_id and pagination, so this variant drops the null key as well.
		assertEquals(2, paged.size());
		assertEquals(JSON.decode("{\"page\":\"1\",\"count\":\"10\"}"), paged.get("pagination"));
	}
}
