package jobs.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrorex.shouxiner.activity.ImagesActivity;
import com.ixrorex.shouxiner.activity.MainActivity;
import com.ixrorex.shouxiner.activity.MyDetailsActivity;
import com.ixrorex.shouxiner.activity.WebViewActivity;
import com.ixrorex.shouxiner.activity.sendTopic.ImageSelectActivity;
import com.ixrorex.shouxiner.scheme.SchemeParserManager;
import com.ixrorex.shouxiner.webview.ShouxinerWebView;

import host.CameraDevice;


/**
 * An in-app web page and its shouxiner bridge. The page's links and function calls reach
 * the app through the web view's client, as a loaded page's navigation does; results go back to the
 * page as onShouxinerSchemeCallback(cmdSeq, result).
 */
public class WebBridgeTest extends Steps {
	private static final String HELP = "https://www.app-site.example/res/mobilemall/helpl.html";

	/** Opens a web page the way the program opens any http(s) link. */
	private ShouxinerWebView openPage(String url) throws Exception {
		logIn("13800000001", "123456");
		SchemeParserManager.showScheme(host.top(), url);
		host.settle();
		assertEquals(WebViewActivity.class, host.top().getClass());
		ShouxinerWebView web = (ShouxinerWebView) host.find("webview");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		return web;
	}

	private static String answer(ShouxinerWebView web) {
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	// the page asks for the signed-in user's info and the position, installs an app and then closes itself
	@Test
	public void pageGetsSelfInfoAndCloses() throws Exception {
		ShouxinerWebView web = openPage(HELP);
		host.link("shouxiner://function/getSelfInfo?cmdSeq=11");
		String js = answer(web);
		assertTrue(js, js.contains("onShouxinerSchemeCallback(11,"));
		assertTrue(js, js.contains("\"resultCode\":0"));
		assertTrue(js, js.contains("王小明妈妈"));
		// getLocate answers the phone's last fix (each call asks for a new one)
		host.location(31.23, 121.47);
		host.link("shouxiner://function/getLocate?cmdSeq=13");
		host.link("shouxiner://function/getLocate?cmdSeq=14");
		assertTrue(answer(web), answer(web).contains("{\"longitude\":121.47,\"latitude\":31.23}"));
		// installApp downloads the file of the app's own host to the external storage
		host.link("shouxiner://function/installApp?cmdSeq=15&url=https://www.classroom-app.example/attachment/get/seed0700000000000000000000000000000000000000000000..");
		host.click("下载");
		assertEquals(22, new java.io.File(com.ixrorex.common.io.FileHelper.getCacheDir(), "temp").listFiles()[0].length());

		host.link("shouxiner://function/close?cmdSeq=12");
		assertEquals(MainActivity.class, host.top().getClass());
	}

	// a shouxiner:// page link on a web page opens that screen with its arguments
	@Test
	public void pageLinkOpensTopicDetail() throws Exception {
		ShouxinerWebView web = openPage(HELP);
		host.link("shouxiner://page/topic-detail?tid=4001");
		assertEquals(MyDetailsActivity.class, host.top().getClass());
		assertTrue(host.texts(), host.texts().contains("本周五下午学校举行春季运动会"));
	}

	// paying from a web page is refused (WeChat Pay is not there; nothing is paid)
	@Test
	public void payOrderFromPageIsRefused() throws Exception {
		ShouxinerWebView web = openPage(HELP);
		host.link("shouxiner://function/submitPayOrder?cmdSeq=21&channelId=2&channelParams="
				+ "appid%3Dwx1%26partnerid%3D1%26prepayid%3Dp1%26package%3DSign%253DWXPay%26noncestr%3Dn%26timestamp%3D1%26sign%3Ds");
		String js = answer(web);
		assertTrue(js, js.startsWith("javascript:onShouxinerSchemeCallback(21,"));
		assertTrue(js, js.contains("\"resultCode\":102"));
		assertEquals(WebViewActivity.class, host.top().getClass());
	}

	// paying with Alipay from a web page: without the Alipay app the SDK asks Alipay's gateway
	// for its web cashier, out of reach here; the page hears 102 (failed) and nothing is paid
	@Test
	public void alipayOrderFromPageFails() throws Exception {
		ShouxinerWebView web = openPage(HELP);
		host.link("shouxiner://function/submitPayOrder?cmdSeq=22&channelId=1&channelParams=" + Uri.encode("payInfo="
				+ Uri.encode("app_id=2021000000000000&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\"w22\",\"total_amount\":\"5.00\"}&sign=s")));
		for (int i = 0; i < 10 && !String.valueOf(answer(web)).contains("(22,"); i++)
			host.settle();
		String js = answer(web);
		assertTrue(js, js.contains("\"resultCode\":102"));
		assertEquals(WebViewActivity.class, host.top().getClass());
	}

	// sharing to WeChat from a web page answers that WeChat is missing
	@Test
	public void shareToWeChatFromPageFailsWithoutWeChat() throws Exception {
		ShouxinerWebView web = openPage(HELP);
		host.link("shouxiner://function/shareToMM?cmdSeq=31&toType=1&shareType=1&url="
				+ "https%3A%2F%2Fwww.app-site.example%2Fres%2Fmobilemall%2Fhelpl.html&title=%E5%B8%AE%E5%8A%A9");
		String js = answer(web);
		assertTrue(js, js.contains("onShouxinerSchemeCallback(31,"));
		assertTrue(js, js.contains("\"resultCode\":2"));
		assertTrue(js, js.contains("您还未安装微信客户端"));
	}

	// the page picks images (picker opens) and shows images full screen
	@Test
	public void pageSelectsAndShowsImages() throws Exception {
		ShouxinerWebView web = openPage(HELP);
		host.link("shouxiner://function/selectPic?cmdSeq=41&maxCount=3");
		assertEquals(ImageSelectActivity.class, host.top().getClass());
		host.back();
		assertEquals(WebViewActivity.class, host.top().getClass());

		String a = "https://att1.files.example/attachment/get/seed0300000000000000000000000000000000000000000000..";
		String b = "https://att1.files.example/attachment/get/seed0400000000000000000000000000000000000000000000..";
		host.link("shouxiner://function/showImage?cmdSeq=42&pos=1&list=" + android.net.Uri.encode(a + "|" + b));
		Activity images = host.top();
		assertEquals(ImagesActivity.class, images.getClass());
		assertEquals(1, images.getIntent().getIntExtra(ImagesActivity.EXTRA_IMAGE_INDEX, -1));
		assertEquals(2, images.getIntent().getStringArrayListExtra(ImagesActivity.EXTRA_IMAGES).size());
		assertTrue(host.texts(), host.texts().contains("[images_index] 2/2"));
		// the page hears that its images are shown
		assertTrue(answer(web), answer(web).contains("onShouxinerSchemeCallback(42,"));
	}

	// the page asks for a photo; the camera app takes it, the app uploads it and hands the page its address
	@Test
	public void pageTakesAPhoto() throws Exception {
		ShouxinerWebView web = openPage(HELP);
		Activity page = host.top();
		int uploads = store.table("uploads").size();
		host.link("shouxiner://function/capturePic?cmdSeq=71");
		// the camera app saves its photo where it was asked to and answers OK
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
		String js = answer(web);
		assertTrue(js, js.contains("onShouxinerSchemeCallback(71,"));
		assertTrue(js, js.contains("\"resultCode\":0"));
		assertEquals(uploads + 1, store.table("uploads").size());
		Object stored = store.table("uploads").get(uploads).get("code");
		assertTrue(js, js.contains("attachment\\/get\\/" + stored));
	}

	// the page asks to scan a code; the scanner decodes the camera's frame and the page gets its text
	@Test
	public void pageScansACode() throws Exception {
		ShouxinerWebView web = openPage(HELP);
		host.link("shouxiner://function/scanGraphicCode?cmdSeq=61");
		Activity capture = host.top();
		assertEquals("com.tallalix.zxing.activity.CaptureActivity", capture.getClass().getName());

		// the camera sees a picture of a QR code (as `camera FILE` shows it), the preview's frames show it
		File picture = File.createTempFile("qrcode", ".png");
		BitMatrix code = new QRCodeWriter().encode("https://www.app-site.example/join?gid=2001", BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++)
				image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
		ImageIO.write(image, "png", picture);
		CameraDevice.scene(picture.getPath());
		for (int i = 0; i < 10 && host.top() == capture; i++)
			host.settle();

		assertEquals(WebViewActivity.class, host.top().getClass());
		String js = answer(web);
		assertTrue(js, js.contains("onShouxinerSchemeCallback(61,"));
		assertTrue(js, js.contains("\"resultCode\":0"));
		assertTrue(js, js.contains("\"content\":\"https:\\/\\/www.app-site.example\\/join?gid=2001\""));
	}

	// scheme rules: an unknown page asks to upgrade and opens nothing; a page whose id is missing opens
	// nothing; a function call with a missing argument or an unknown name answers with an error code
	@Test
	public void badLinksAndCallsAreRefused() throws Exception {
		ShouxinerWebView web = openPage(HELP);
		host.link("shouxiner://page/no-such-page?id=1");
		assertEquals("抱歉，当前客户端不支持此功能，请升级到最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(WebViewActivity.class, host.top().getClass());

		host.link("shouxiner://page/im-group-chat");
		assertEquals(WebViewActivity.class, host.top().getClass());

		host.link("shouxiner://function/open?cmdSeq=51");
		String js = answer(web);
		assertTrue(js, js.contains("onShouxinerSchemeCallback(51,"));
		assertTrue(js, js.contains("\"resultCode\":1"));
		assertEquals(WebViewActivity.class, host.top().getClass());

		host.link("shouxiner://function/noSuchFunction?cmdSeq=52");
		js = answer(web);
		assertTrue(js, js.contains("onShouxinerSchemeCallback(52,"));
		assertTrue(js, js.contains("\"resultCode\":3"));
	}

	// scheme rules: outside a web page only pages are links; a function link is an unsupported address
	@Test
	public void functionLinkOutsideAPageIsUnsupported() throws Exception {
		logIn("13800000001", "123456");
		SchemeParserManager.showScheme(host.top(), "shouxiner://function/close?cmdSeq=1");
		host.settle();
		assertEquals("抱歉，不支持的地址：shouxiner://function/close?cmdSeq=1", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class, host.top().getClass());
	}
}
