package com.dorsarex.mishistore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorsarex.mishistore.domain.LoginResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	@Test
	public void anyNonZeroErrorIsAFailureAndALoginFailureIsShown() {
		assertNull(JsonParser.beforeParse("{\"error\":1006,\"message\":\"\"}"));
		assertNull(ShadowToast.getTextOfLatestToast());
		// without "message" the error code read before still fails the answer
		assertNull(JsonParser.beforeParse("{\"error\":1003}"));
		assertNull(JsonParser.parseJson("{\"error\":1005,\"message\":\"\"}", LoginResultBean.class));
		assertTrue(ShadowToast.showedToast("登录失败，请检查员工编号和密码"));
		assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void aSuccessfulAnswerBecomesItsBean() {
		String answer = "{\"error\":0,\"message\":\"ok\",\"content\":{\"employee_id\":\"1001\",\"sess_id\":\"s1\"}}";
		assertEquals(answer, JsonParser.beforeParse(answer));
		assertEquals("s1", JsonParser.parseJson(answer, LoginResultBean.class).content.sess_id);
		assertEquals("not json", JsonParser.beforeParse("not json"));
	}
}
