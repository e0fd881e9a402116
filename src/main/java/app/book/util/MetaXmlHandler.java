package app.book.util;

import com.elnoren.document.Book;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the metadata XML of a pdg/pdz book into a Book: title, author, publisher, publish date,
 * ss number and page count.
 */
public class MetaXmlHandler extends DefaultHandler {

	public Book book = new Book();
	public StringBuffer text = new StringBuffer();

	public Book getBook() {
		return book;
	}

	/**
	 * 开始一个元素时清空文本
	 */
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		text.setLength(0);
	}

	/**
	 * 累积元素的文本内容
	 */
	public void characters(char ch[], int start, int length) {
		text.append(ch, start, length);
	}

	/**
	 * 接收一个结束标签的通知
	 */
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		String tag = localName.length() > 0 ? localName : name;
		String value = text.toString().trim();
		if (tag.equals("title")) {
			book.setTitle(value);
		} else if (tag.equals("author")) {
			book.setAuthor(value);
		} else if (tag.equals("publisher")) {
			book.setPublisher(value);
		} else if (tag.equals("publishdate")) {
			book.setPublishdate(value);
		} else if (tag.equals("ssid")) {
			book.setSsid(value);
		} else if (tag.equals("pagenum") && value.length() > 0) {
			book.setPageNum(Integer.parseInt(value));
		}
	}
}
