/*
 * Runs ParseResultFromHttp's parsers against ContentServer's endpoints, and against fixed bodies
 * served by short-lived loopback servers. setUp clears the application's CDN entity, so every test
 * starts with no cached CDN header. Each server that serve creates is added to mServers and
 * stopped in tearDown. params turns alternating name and value strings into a NameValuePair list.
 */
package com.velrelor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velrelor.VelrelorApplication;
import com.velrelor.entity.Album;
import com.velrelor.entity.Book;
import com.velrelor.fragment.NewsFragment;
import com.velrelor.stub.server.ContentServer;
import com.velrelor.util.UrlUtil;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parsers on the answers of the content-server replacement, and on broken bodies.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseResultFromHttpTest {
	/**
	 * Supplies the ContentServer endpoint URLs used by serverAnswersParse.
	 */
	private UrlUtil mUrlUtil = VelrelorApplication.getUriUtil();
	/**
	 * Filled by serve and emptied of running servers in tearDown.
	 */
	private List<HttpServer> mServers = new ArrayList<HttpServer>();

	@Before
	public void setUp() throws Exception {
		ContentServer.ensureStarted();
		// With no CDN entity, the first image path has to fetch the header itself.
		VelrelorApplication.setCDNEntity(null);
	}

	@After
	public void tearDown() {
		for (HttpServer server : mServers) {
			server.stop(0);
		}
	}

	@Test
	public void serverAnswersParse() throws Exception {
		// getImgPath reads the CDN header by itself when it is unknown
		ArrayList<Book> books = ParseResultFromHttp.getBooks(mUrlUtil.getRotationListUrl(), params("mainkey", "k", "language", "cht"));
		// Six books; the first cover is turned into an absolute URL under API.SERVER.
		assertEquals(6, books.size());
		assertEquals(API.SERVER + "img/b1s.png", books.get(0).getCover());

		Book book = ParseResultFromHttp.getBookInfo(mUrlUtil.getBookAlbumInfo(), params("mainkey", "k", "gid", "7", "cid", "3"));
		// For gid 7 the id is 7 and getCate_cash_lifetime is 1499.
		assertEquals(7, book.getId());
		assertEquals(1499, book.getCate_cash_lifetime());

		// Four chapters for gid 1; the first has duration 185 and an mp3 URL under API.SERVER.
		ArrayList<Album> albums = ParseResultFromHttp.getAlbums(mUrlUtil.getBooksUrl(), params("gid", "1"), book);
		assertEquals(4, albums.size());
		assertEquals(185, albums.get(0).getDuration());
		assertEquals(API.SERVER + "mp3/b1c1.mp3", albums.get(0).getUrl());
		// getExclusiveContains takes no URL. Its first category cover sits under
		// IMG_EXCLUSIVE_DIR, and the third TuDou news entry's cover ends in news2.png.
		assertEquals(API.IMG_EXCLUSIVE_DIR + "c3.png", ParseResultFromHttp.getExclusiveContains().getCategorys().get(0).getCover());
		assertTrue(ParseResultFromHttp.getListFromHtml(API.NEWS_TUDOU_URL, NewsFragment.NewsType.TuDou).get(2).getCover().endsWith("news2.png"));
	}

	@Test
	public void brokenBodiesGiveNull() throws Exception {
		// A list item holding only goodsid makes getBooks return null, while an empty list gives
		// an empty result instead of null. Each of the other parsers returns null for its broken
		// body.
		assertNull(ParseResultFromHttp.getBooks(serve("{\"list\":[{\"goodsid\":1}]}"), params("a", "b")));
		assertEquals(0, ParseResultFromHttp.getBooks(serve("{\"list\":[]}"), params("a", "b")).size());
		assertNull(ParseResultFromHttp.getRecommentBars(serve("{\"list\":[]}"), params("a", "b")));
		assertNull(ParseResultFromHttp.getBookInfo(serve("<html>500</html>"), params("a", "b")));
		assertNull(ParseResultFromHttp.getSearchTitle(serve("{\"list\":[]}"), params("a", "b")));
		assertNull(ParseResultFromHttp.getCDNHeader(serve("{\"imges_url\":\"x/\"}")));
		assertNull(ParseResultFromHttp.getNotice(serve(""), params("a", "b")));
	}

	@Test
	public void newsPageListsARepeatedLinkOnce() throws Exception {
		String a = "<a href=\"http://www.tudou.com/programs/view/a1/\">A</a>";
		String b = "<a href=\"http://www.tudou.com/programs/view/b2/\">B</a>";
		// Link a appears twice in the page but is listed once, giving 2 entries.
		assertEquals(2, ParseResultFromHttp.getListFromHtml(serve(a + b + a), NewsFragment.NewsType.TuDou).size());
	}

	private static List<NameValuePair> params(String... pairs) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Reads pairs two at a time; an odd count throws ArrayIndexOutOfBoundsException on the
		// last name.
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return list;
	}

	/** A one-answer server on loopback; gives its address. */
	private String serve(String body) throws Exception {
		final byte[] bytes = body.getBytes("UTF-8");
		// Port 0 lets the system choose a free port, and backlog 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 means no body is sent, while 0 would mean chunked, so an empty body
			// is sent as no body at all.
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		mServers.add(server);
		// Builds the URL from the port that was actually bound.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
