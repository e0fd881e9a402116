/*
 * Keeps the local bookshelf and a per-user remote record list in step over HTTP. A pass first
 * uploads queued change records in batches and drops the ones the server accepted. It then pages
 * through the user's remote records, parses each into a Book by the source number in its key, and
 * inserts the ones that are new. saveBookSyncs fills the queue and flags the running pass to
 * repeat. All of this is blocking network and database work, which ShelfSyncTask runs off the main
 * thread.
 */
package app.book;

import android.content.Context;

import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.document.Book;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.google.inject.Inject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.book.data.BookSyncDao;
import app.notes.ShelfDao;
import app.util.CoverUrlPrefixes;
import app.util2.CommonUtils2;
import app.util2.HttpUtils2;
import app.util2.Md5Utils;
import app.util2.StringUtils3;
import app.json.GsonFactory;
import app.base2.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.RoboGuice;

@NBSInstrumented
public class ShelfSync {

	/**
	 * Injected through RoboGuice by sync or saveBookSyncs while still null; the pull step is
	 * skipped while it is null.
	 */
	@Inject
	public ShelfDao shelfDao;
	/**
	 * True during a pass; a nested sync call returns at once.
	 */
	public boolean syncing = false;
	/**
	 * Set by saveBookSyncs; if it is true when a pass ends, sync runs another pass.
	 */
	public boolean changed;
	public static ShelfSync instance;
	
	public static final ShelfSync getInstance(){
		if(instance == null){
			synchronized (ShelfSync.class) {
				if(instance == null){
					instance = new ShelfSync();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Uploads every queued record, ten per request. When a batch gets result 1, all of its records
	 * are deleted locally. Otherwise a record is deleted only if the server did not list it back
	 * and its stored operation still matches the one sent. An exception ends the whole upload, and
	 * the remaining batches stay queued.
	 */
	private void uploadPendingSyncs(Context context){
		if(context == null){
			return;
		}
		try {			
			BookSyncDao syncDao = new BookSyncDao(context);
			List<BookSync> syncs = syncDao.getAll();
			if(syncs == null || syncs.isEmpty()){
				return;
			}
			int max = 10;
			// This is ceiling division: 23 records give (23+9)/10 = 3 batches of 10, 10 and 3.
			int total = (syncs.size()+max-1)/max;
			for(int i=0;i<total;i++){
				List<BookSync> compared = new ArrayList<BookSync>();
				JSONArray object = new JSONArray();
				for(int j=0;j<max;j++){
					if(i*max+j>=syncs.size()){
						break;
					}
					BookSync sync = syncs.get(i*max+j);
					JSONObject item = new JSONObject();
					item.put("uid", sync.getUid());
					item.put("src", sync.getSource());
					item.put("op", sync.getOperate());
					item.put("key", sync.getKey());
					item.put("content", sync.getContent());
					object.put(item);
					compared.add(sync);
				}
				String url = "https://apps.bookshelf.example/apis/app/recordUserBooks.jspx?"+CommonUtils2.encryptTokenParam();
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("data", NBSJSONArrayInstrumentation.toString(object)));
				String response = HttpUtils2.post(url, parameters);
				if(!StringUtils3.isEmpty(response)){
					JSONObject responseObject = new JSONObject(response);
					int result = responseObject.optInt("result");
					if(result == 1){
						for(int k=0;k<compared.size();k++){
							syncDao.delete(compared.get(k));
						}
					}else{
						responseObject.optString("errorMsg");
						JSONArray array = responseObject.optJSONArray("msg");
						List<BookSync> responseSyncs = new ArrayList<BookSync>();
						for(int k=0;array!=null&&k<array.length();k++){
							JSONObject object2 = array.optJSONObject(k);
							BookSync bookSync = new BookSync();
							bookSync.setUid(object2.optString("uid"));
							bookSync.setOperate(object2.optInt("op"));
							bookSync.setSource(object2.optInt("src"));
							bookSync.setKey(object2.optString("key"));
							bookSync.setContent(object2.optString("content"));
							responseSyncs.add(bookSync);
						}
						List<BookSync> filtered = new ArrayList<BookSync>();
						for(int k=0;k<compared.size();k++){
							boolean allMatched = true;
							BookSync sync = compared.get(k);
							for(int m=0;m<responseSyncs.size();m++){
								BookSync responseSync = responseSyncs.get(m);
								if(sync.getSource() == responseSync.getSource() && (""+sync.getKey()).equals(responseSync.getKey())){
									allMatched = false;
									break;
								}
							}
							if(allMatched){
								filtered.add(sync);
							}
						}
						for(int j=0;j<filtered.size();j++){
							BookSync sync = filtered.get(j);
							// The row is read again because saveBookSyncs may have changed its
							// operation since the batch was built; if it did, the row stays
							// queued.
							BookSync dbSync = syncDao.find(sync.getUid(), sync.getSource(), sync.getKey());
							if(dbSync == null || sync.getOperate() == dbSync.getOperate()){
								syncDao.delete(filtered.get(j));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the key as hex after dropping hyphens. A key of 8 or more characters keeps only its
	 * last 7, so at most 0xFFFFFFF is parsed and the int stays non-negative. For example,
	 * "0123456789" keeps "3456789", which is 54880137. A null key or an empty result gives 0.
	 */
	public static int hashKey(String key){
		if(key == null){
			return 0;
		}
		key = key.replaceAll("-", "");
		if(key.length()==0){
			return 0;
		}
		if(key.length()>=8){
			key = key.substring(key.length()-7);
		}
		return (int) Long.parseLong(key,16);
	}
	
	/**
	 * Runs on the calling thread: upload, then pull. It does nothing on a null context or during a
	 * running pass, and it repeats itself if saveBookSyncs ran in the meantime.
	 */
	public void sync(Context context){
		if(context == null){
			return;
		}
		if(shelfDao==null){
			RoboGuice.getInjector(context.getApplicationContext()).injectMembersWithoutViews(this);
		}
		if(syncing){
			return;
		}
		syncing = true;
		changed = false;
		uploadPendingSyncs(context);
		pullRemoteBooks(context, shelfDao);
		syncing = false;
		if(changed){
			sync(context);
		}
	}

	/**
	 * Inserts new uid/source/key records and overwrites existing ones only when the operation
	 * differs; null entries are skipped.
	 */
	public void saveBookSyncs(final Context context,List<BookSync> syncs){
		if(context == null){
			return;
		}
		if(syncs==null||syncs.isEmpty()){
			return;
		}
		if(shelfDao==null){
			RoboGuice.getInjector(context.getApplicationContext()).injectMembersWithoutViews(this);
		}
		BookSyncDao syncDao = new BookSyncDao(context);
		for (int i = 0; i < syncs.size(); i++) {
			BookSync sync = syncs.get(i);
			if(sync!=null){
				BookSync dbSync = syncDao.find(sync.getUid(), sync.getSource(), sync.getKey());
				if(dbSync!=null){
					if(dbSync.getOperate() != sync.getOperate()){//有更新就更新
						syncDao.update(sync);
					}					
				}else{
					syncDao.insert(sync);
				}
			}
		}
		changed = true;
	}
	
	/**
	 * Pulls only for a logged-in user. A blank response, or a result other than 1, on any page
	 * returns before anything is inserted, including books from earlier pages.
	 */
	private void pullRemoteBooks(Context context, ShelfDao shelfDao){
		if(context == null||shelfDao==null){
			return;
		}
		if(!AccountManager2.getInstance().isLoggedIn(context)){
			return;
		}
		List<Book> books = new ArrayList<Book>();
		try {
			int page = 1;
			int pageSize =20;
			int totalCount = 0;
			int realCount = 0; //包括未知type的数据
			do {
				
				String url = "https://apps.bookshelf.example/apis/app/getUserBooks.jspx?";
				String[] k = { "uid","page", "pageSize"};
				String[] v = { AccountManager2.getInstance().getUserName(context),page+"",pageSize+""};
				 url += CommonUtils2.encryptParamStrings(k, v);
				String response = HttpUtils2.get(url);
				if(StringUtils3.isEmpty(response)){
					return;
				}
				JSONObject responseObject = new JSONObject(response);
				int result = responseObject.optInt("result");
				if(result != 1){
					return;
				}
				JSONArray records = responseObject.optJSONArray("msg");
				for(int i=0;records!=null&&i<records.length();i++){
					realCount++;
					JSONObject record = records.optJSONObject(i);
					// A key reads "<source>_<ssid>", so "6_abc" gives source 6 and ssid "abc". A
					// key with no underscore makes substring(0, -1) throw, and the outer catch
					// then ends the whole pull.
					String key = record.optString("key");
					int operates = ("" +key).indexOf("_");
					int source = Integer.parseInt(key.substring(0,operates));
					String ssid = key.substring(operates+1);
					Book book;
					// Sources 6, 7, 8 and 10 share one parser; a source not listed here is counted
					// but yields no book.
					switch (source) {
					case 2:
						book = parseBookInfo(context, source, ssid, record.optString("content"));
						if(book != null){
							books.add(book);
						}
						break;
					case 6:
					case 7:
					case 8:
					case 10:
						book = parseDownloadBook(source, ssid, record.optString("content"));
						if(book != null){
							books.add(book);
						}
						break;
					case 14:
						book = parseDalneTiaFile(source, record.optString("content"));
						if(book != null){
							books.add(book);
						}
						break;
					case 11:
						book = parseJsonBook(source, ssid, record.optString("content"));
						if(book != null){
							books.add(book);
						}
						break;
					}
				}
				// Paging stops when the parsed books or the records seen reach totalCount, or when
				// a page is empty. With a totalCount of 45, that happens after page 3.
				totalCount = responseObject.optInt("totalCount");
				if(books.size()>=totalCount){
					break;
				}
				if(realCount>=totalCount){
					break;
				}
				if(records == null || records.length() == 0){
					break;
				}
				// Next page follows the page just read, so each page is requested once.
				page = page + 1;
				if(page == 0){
					page = 1;
				}
			} while (true);
			
			// A book conflicts when a shelf ssid equals its ssid or its shuchengId.
			List<Book> conflicts = new ArrayList<Book>();
			List<Book> shelfBooks = shelfDao.getAllshelfbooks();
			for(int i=0;i<books.size();i++){
				boolean contains = false;
				Book book = books.get(i);
				for(int j=0;shelfBooks!=null&&j<shelfBooks.size();j++){
					Book shelfBook = shelfBooks.get(j);
					String ssid = ""+shelfBook.getSsid();
					if(ssid.equals(book.getSsid())||ssid.equals(book.getShuchengId())){
						contains = true;
						break;
					}
				}
				if(contains){
					conflicts.add(book);
				}
			}
			for(int i=0;i<conflicts.size();i++){
				Book conflict = conflicts.get(i);
				for(int j=0;j<books.size();j++){
					Book book = books.get(j);
					if((""+conflict.getSsid()).equals(book.getSsid())){
						books.remove(j);
						break;
					}
				}
			}
			
			// Login is checked again, so nothing is inserted if the user logged out during the
			// fetch.
			if(!AccountManager2.getInstance().isLoggedIn(context)){
				return;
			}
			// Books with a queued operation-0 record for this user under the same key are not
			// re-added.
			List<Book> deletes = new ArrayList<Book>();
			BookSyncDao syncDao = new BookSyncDao(context);
			List<BookSync> syncs = syncDao.getByUser(AccountManager2.getInstance().getUserName(context));
			for(Book book:books){
				boolean matched = false;
				for(BookSync sync:syncs){
					if(("" + book.getSsid()).equals(sync.getKey()) && sync.getOperate() == 0){
						matched = true;
						break;
					}
				}
				if(matched){
					deletes.add(book);
				}
			}
			for(int i=0;i<deletes.size();i++){
				Book delete = deletes.get(i);
				for(int j=0;j<books.size();j++){
					Book book = books.get(j);
					if(("" + delete.getSsid()).equals(book.getSsid())){
						books.remove(j);
						break;
					}
				}
			}
			
			for(Book book:books){
				shelfDao.insert(book);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a book from a download record; bad JSON gives null. The bookType from "fileType"
	 * overwrites the one from "bookType", and -1 becomes 5. The shuchengId is what the conflict
	 * check compares.
	 */
	private Book parseDownloadBook(int source, String ssid, String content){
		if(StringUtils3.isEmpty(content)){
			return null;
		}
		Book book = new Book();
		book.setBook_source(source);
		try {
			JSONObject object = new JSONObject(content);
			book.setBookProtocol(object.optString("downloadUrl"));
			book.setSsid(ssid);
			book.setAuthor(object.optString("author"));
			book.setCover(object.optString("bookCover"));
			book.setBookType(object.optInt("bookType"));
			book.setPublishdate(object.optString("issued"));
			if(object.optInt("source")==1&&(!StringUtils3.isEmpty(object.optString("owner")))){
				book.setPublisher(object.optString("owner"));
			}
			book.setDescription(object.optString("summary"));
			book.setTitle(object.optString("title"));
			book.setBookType(Book.getBookType(object.optString("fileType")));
			if(book.getBookType()==-1){
				book.setBookType(5);
			}
			
			String url = book.getBookProtocol();
			String shuchengId = Md5Utils.md5Hex(url);
			book.setShuchengId(shuchengId);
			return book;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * abs hashkey
	 */
	public static int absHashKey(String key){
		return Math.abs(hashKey(Md5Utils.md5Hex(key)));
	}
	
	/**
	 * Strips a fixed HTML comment, reads the first "bookinfo" entry, and makes a blocking request
	 * for the detail URL before it logs an event. Any failure, such as a missing bookinfo array,
	 * gives null.
	 */
	private Book parseBookInfo(Context context, int source, String key,String msg) {
		if(context == null){
			return null;
		}
		if(StringUtils3.isEmpty(msg)){
			return null;
		}
		
		Book book = new Book();
		try {
			msg = msg.replace("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->", "");
			JSONObject msgObject = new JSONObject(msg);
			String downloadLink = msgObject.optString("downurl");// url,网络书
			String ebookLink = msgObject.optString("epuburl");// epuburl,ebook
			JSONObject bookInfo = msgObject.optJSONArray("bookinfo").optJSONObject(0);// 书的一些简介信息
			String title = bookInfo.optString("title");
			String author = bookInfo.optString("author");
			String bookId = bookInfo.optString("dxid");
			String ssid = bookInfo.optString("ssnum");
			String publisher = bookInfo.optString("publisher");
			String publishdate = bookInfo.optString("year");
			if(StringUtils3.isEmpty(publishdate)){
				publishdate = bookInfo.optString("publishdate");
			}
			int pageNum = bookInfo.optInt("pages");
			String coverUrl = bookInfo.optString("coverurl");// 封面地址
			String introduce = bookInfo.optString("introduce");
			String detailUrl = bookInfo.optString("interfdetailurl");
			String mBook = null;
			// The epub link wins, but only with its prefix. Without the prefix the protocol is
			// null even if a download link exists.
			if (!StringUtils3.isEmpty(ebookLink)) {
				if(ebookLink.startsWith(CoverUrlPrefixes.EPUB_PREFIX)){
					if(!ebookLink.contains("&coverurl=") && !StringUtils3.isEmpty(coverUrl)){
						ebookLink += "&coverurl="+coverUrl;
					}
					mBook = encodeCoverUrl(new String(ebookLink.replace(CoverUrlPrefixes.EPUB_PREFIX, "")));
				}else{
					mBook = null;
				}
			}else if(!StringUtils3.isEmpty(downloadLink)&&downloadLink.startsWith(CoverUrlPrefixes.DOWNLOAD_PREFIX)){
				mBook = encodeCoverUrl(new String(downloadLink.replace(CoverUrlPrefixes.DOWNLOAD_PREFIX, "")));
			}else {
				mBook = null;
			}
			book.setTitle(title);
			book.setAuthor(author);
			book.setSsid(ssid);
			book.setPublisher(publisher);
			book.setPublishdate(publishdate);
			book.setPageNum(pageNum);
			book.setSubject(introduce);
			book.setBookType(0);
			book.setBookProtocol(mBook);
			book.setBook_source(source);
			book.setCover(coverUrl);
			
			// The logged code defaults to "d". The event is keyed by the record key, or by the
			// parsed ssid when that key is empty.
			String code = "d";
			if(!StringUtils3.isEmpty(detailUrl)){
				detailUrl = HttpUtils2.getText(detailUrl);
				code = HttpUtils2.encodeParam(detailUrl, code);
			}
			if(!StringUtils3.isEmpty(key)){
				AccountManager2.getInstance().logEventWithCode(context, AccountManager2.getInstance().getType(context), bookId, key, code);
			}else{
				AccountManager2.getInstance().logEventWithCode(context, AccountManager2.getInstance().getType(context), bookId, ssid, code);
			}
			
			return book;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String encodeCoverUrl(String url){
		int index = url.lastIndexOf("coverurl=");
		if(index == -1){
			return url;
		}
		int length = url.length();
		String begin = url.substring(0, index+"coverurl=".length());
		String end = url.substring(index+"coverurl=".length(), length);
		StringBuffer result = new StringBuffer(begin);
		String encodeEnd = null;
		try {
			encodeEnd = URLEncoder.encode(end,"gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		result.append(encodeEnd);
		return result.toString();
	}
	
	/**
	 * Keeps the re-serialized Gson object in extras. The ssid is the resid when valid, or else the
	 * objectId. The source is forced to 14.
	 */
	private Book parseDalneTiaFile(int source, String content){
		if(StringUtils3.isEmpty(content)){
			return null;
		}
		Book book = new Book();
		book.setBook_source(source);
		try {
			
			DalneTiaFile1 cloudFile = GsonFactory.fromJson(content, DalneTiaFile1.class);
			book.setTitle(cloudFile.getName());
			book.setSsid(StringUtils2.isValidId(cloudFile.getResid())?cloudFile.getResid():cloudFile.getObjectId());
			book.setCover("");
			book.setBook_source(14);
			book.setExtras(GsonFactory.toJson(cloudFile));
			book.setBookType(1);
			book.setBook_source(14);
			
			return book;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Unlike parseDownloadBook, this takes the int "fileType" directly as the bookType.
	 */
	private Book parseJsonBook(int source, String ssid, String content){
		if(StringUtils3.isEmpty(content)){
			return null;
		}
		Book book = new Book();
		book.setBook_source(source);
		book.setSsid(ssid);
		try {
			JSONObject object = new JSONObject(content);
			book.setTitle(object.optString("title"));
			book.setCover(object.optString("bookCover"));
			book.setBookProtocol(object.optString("downloadUrl"));
			book.setBookType(object.optInt("fileType"));
			book.setDescription(object.optString("summary"));
			return book;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
