/*
 * Fills one BookCertJC from a certificate XML document parsed with SAX. characters collects
 * element text into a shared buffer. endElement copies that text into the field that matches the
 * closing tag's local name and then clears the buffer. startElement reads the permission attribute
 * of copy, print, download and spread tags. Once parsing finishes, getCert returns the filled
 * object.
 */
package app.book.util;

import com.elnoren.document.BookCertJC;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import app.base2.util.StringUtils2;

public class BookCertXmlHandler extends DefaultHandler {

	/**
	 * There is one object per handler, so reusing the handler for a second document overwrites
	 * fields in the same instance.
	 */
	public BookCertJC cert = new BookCertJC();
	public StringBuffer text = new StringBuffer();
	
	/**
	 * Gets be notified of sax errors.
	 */
	public void error(SAXParseException e) {

	}

	/**
	 * Gets be notified of sax errors.
	 */
	public void fatalError(SAXParseException e) {

	}

	public BookCertJC getCert(){
		return cert;
	}
	/**
	 * 累积元素的文本内容
	 */
	public void characters(char ch[], int start, int length) {
		// SAX may split an element's text over several calls, so the pieces are appended rather
		// than assigned.
		text.append(ch, start, length);
	}
	/**
	 * 接收一个结束标签的通知
	 */
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("expdate")){
			cert.setCertExpdate(text.toString());
		}else if(localName.equals("username")){
			cert.setUserName(text.toString());
		}else if(localName.equals("userid")){
			cert.setUserId(text.toString());
		}else if(localName.equals("createdate")){
			cert.setCreateDate(text.toString());
		}else if(localName.equals("ssid")){
			cert.setSsid(text.toString());
		}else if(localName.equals("key")){
			cert.setBookKey(text.toString());
		}else if(localName.equals("auth")){
			cert.setAuth(text.toString());
		}else if(localName.equals("reserve")){
			cert.setReserve(text.toString());
		}else if(localName.equals("availabletime")){
			String dd = text.toString();
			// Empty text leaves the numeric field untouched. Text such as "abc" or " 12" makes
			// Integer.valueOf throw NumberFormatException out of this callback.
			if(dd != null && !StringUtils2.isEmpty(dd)){
				cert.setAvailableTime(Integer.valueOf(dd));
			}
		}else if(localName.equals("encrypt")){
			String dd = text.toString();
			if(dd != null && !StringUtils2.isEmpty(dd)){
				cert.setEncrypt(Integer.valueOf(dd));
			}
		}else if(localName.equals("binddingtype")){
			String dd = text.toString();
			if(dd != null && !StringUtils2.isEmpty(dd)){
				cert.setBinddingType(Integer.valueOf(dd));
			}
		}
		// The buffer is cleared after every closing tag, matched or not, so each value holds only
		// the characters received since the previous closing tag.
		text.setLength(0);
	}

	/**
	 * 接收一个开始标签的通知
	 */
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// copy / print / download / spread 元素的 permission 属性
		if(localName.equals("copy")){
			String perm = attributes.getValue("permission");
			// A missing or empty permission attribute leaves the field as it was; any other value
			// must parse as an integer.
			if(perm != null && !StringUtils2.isEmpty(perm)){
				cert.setCopyPermission(Integer.valueOf(perm));
			}
			
		}else if(localName.equals("print")){
			String perm = attributes.getValue("permission");
			if(perm != null && !StringUtils2.isEmpty(perm)){
				cert.setPrintPermission(Integer.valueOf(perm));
			}
		}else if(localName.equals("download")){
			String perm = attributes.getValue("permission");
			if(perm != null && !StringUtils2.isEmpty(perm)){
				cert.setDownloadPermission(Integer.valueOf(perm));
			}
		}else if(localName.equals("spread")){
			String perm = attributes.getValue("permission");
			if(perm != null && !StringUtils2.isEmpty(perm)){
				cert.setSpreadPermission(Integer.valueOf(perm));
			}
		}
		
	}

	/**
	 * 接收文档结束的通知
	 */
	public void endDocument() throws SAXException {

	}

	/**
	 * 接收文档开始的通知
	 */
	public void startDocument() throws SAXException {

	}

}
