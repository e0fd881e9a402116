/*
 * Parses book metadata XML into a Book through a SAX parser and MetaXmlHandler.
 * parseMetaDataFromPath gets the XML for a given path from PdgParserEx.getMetaDataEx, and the
 * import task uses it. parseMetaData takes no path and reads from pdgParser when formatType is 1,
 * otherwise from pdzParser. Both return null when metadata is missing or any exception is thrown.
 */
package app.bookimport;

import com.elnoren.document.Book;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;

import app.book.util.MetaXmlHandler;
import app.util2.Logger2;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BookMetaParser {
	public PdgParserEx pdgParser;
	public pdzParser pdzParser;
	public int formatType;
	
	public BookMetaParser() {
		pdgParser = new PdgParserEx();
		pdzParser = new pdzParser();
	}
	
	public Book parseMetaData(){
		String metaData = null;
		if(formatType == 1){
			metaData = pdgParser.getMetaData();
		}else {
			metaData = pdzParser.getMetaData();
		}
		try {  
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			ContentHandler metaXmlHander = new MetaXmlHandler();
			xr.setContentHandler(metaXmlHander);
			// A null metaData throws here, and the catch below turns that into a null result.
			InputSource is = new InputSource (new ByteArrayInputStream(metaData.getBytes()));
			xr.parse(is);
			Book mBook = new Book();
			mBook = ((MetaXmlHandler) metaXmlHander).getBook();
			if (mBook != null) {
				return mBook;
			}
			else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	public Book parseMetaDataFromPath(String path){
		String metaData = null;
		metaData = pdgParser.getMetaDataEx(path);
		// Metadata shorter than 4 characters counts as none, so null or a very short string
		// returns null before any parsing.
		if(metaData == null || metaData.length() < 4){
			return null;
		}
		try {  
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			ContentHandler metaXmlHander = new MetaXmlHandler();
			xr.setContentHandler(metaXmlHander);
			// getBytes uses the platform default charset, and the parser then decodes those bytes
			// as XML.
			InputSource is = new InputSource (new ByteArrayInputStream(metaData.getBytes()));
			xr.parse(is);
			Book mBook = new Book();
			mBook = ((MetaXmlHandler) metaXmlHander).getBook();
			if (mBook != null) {
				return mBook;
			}
			else {
				return null;
			}
		} catch (Exception e) {
			Logger2.error("Sys.out", "解析出错" + e.getMessage());
			return null;
		}
	}
	
	public void clearMetaData(String path){
	}
}
