/*
 * Turns an XML resource of error definitions into a Vector of ErrorCode using a SAX parser, with
 * this object as the handler. The constructor opens the stream and getErrorCodes runs the parse.
 * The three callbacks share the current-element fields: startElement sets the mode and reads the
 * code and severity attributes, characters appends text to the field the mode selects, and
 * endElement builds each ErrorCode.
 */
package com.qualario.assists.error;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ErrorCodeLoader extends DefaultHandler
{
	private InputStream errorsIs;
	private Vector errorCodes;

	private static final int NONE = -1;
	private static final int ERROR_CODES = 0;
	private static final int ERROR_CODE = 1;
	private static final int TITLE = 2;
	private static final int DISPLAY = 3;
	private static final int MESSAGE = 4;

	private int currentElementType =  NONE;
	private int currentCode;
	private int currentSeverity;
	private String currentMessage;
	private String currentTitle;
	private String currentDisplay;

	public ErrorCodeLoader(String source) throws FileNotFoundException
	{
		// A path without a leading '/' resolves relative to this class's package; a missing
		// resource gives null, which becomes FileNotFoundException.
		this.errorsIs = getClass().getResourceAsStream(source);
		if (this.errorsIs == null)
		{
			throw new FileNotFoundException("Could Not Find Error Code definitions: " +
				source);
		}
	}

	public Vector getErrorCodes() throws IOException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(errorsIs, this);
		}
		catch(Exception e)
		{
			// Every parse failure is rewrapped as IOException with its cause kept, including
			// exceptions thrown from the callbacks, such as NumberFormatException for a bad code
			// attribute or IllegalArgumentException from ErrorCode.
			IOException except;
			except = new IOException("ErrorCodeLoader.getErrorCodes: " + e.toString());
			except.initCause(e);
			throw except;
		}
		// Null if the document had no errorcodes element.
		return errorCodes;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName != null)
		{
			// Names are trimmed and lower-cased, so ErrorCode and ERRORCODE both match.
			qName = qName.trim().toLowerCase();
			if (qName.equals("errorcodes") )
			{
				currentElementType = ERROR_CODES;
				// The list is created only here, so an errorcode element outside errorcodes fails
				// in endElement on a null list.
				errorCodes = new Vector();
			}
			else if (qName.equals("errorcode") )
			{
				String severityType;

				currentElementType = ERROR_CODE;

				currentCode = Integer.parseInt(attributes.getValue("code"));
				severityType = attributes.getValue("severity");
				// A severity other than MINOR or NORMAL leaves currentSeverity unchanged; before
				// any valid one it is 0, which ErrorCode rejects.
				if (severityType.equals("MINOR") )
				{
					currentSeverity = ErrorCode.MINOR_ERROR;
				}
				else if (severityType.equals("NORMAL") )
				{
					currentSeverity = ErrorCode.NORMAL_ERROR;
				}
				currentMessage =  "";
				currentTitle = "";
				currentDisplay = "";
			}
			else if (qName.equals("title") )
			{
				currentElementType = TITLE;
			}
			else if (qName.equals("display") )
			{
				currentElementType = DISPLAY;
			}
			else if (qName.equals("message") )
			{
				currentElementType = MESSAGE;
			}
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName != null)
		{
			qName = qName.trim().toLowerCase();
			if (qName.equals("errorcodes") )
			{
				currentElementType = NONE;
			}
			else if (qName.equals("errorcode") )
			{
				ErrorCode error;

				currentElementType = NONE;

				// Whitespace from the XML layout is trimmed; a missing child element leaves an
				// empty string, which ErrorCode accepts.
				error = new ErrorCode(currentCode, currentSeverity,
					currentMessage.trim(), currentTitle.trim(), currentDisplay.trim());
				errorCodes.add(error);
			}
			else if (qName.equals("title") )
			{
				currentElementType = NONE;
			}
			else if (qName.equals("display") )
			{
				currentElementType = NONE;
			}
			else if (qName.equals("message") )
			{
				currentElementType = NONE;
			}
		}
	}

	public void characters(char[] buf, int offset, int len) throws SAXException
	{
		// A parser may deliver one text node in several calls, so text is appended; text that
		// arrives outside title, display and message, such as indentation, is dropped.
		String s = new String(buf, offset, len);

		switch (currentElementType)
		{
			case TITLE :
			{
				currentTitle += s;
				break;
			}

			case DISPLAY :
			{
				currentDisplay += s;
				break;
			}

			case MESSAGE :
			{
				currentMessage += s;
				break;
			}
		}
	}
}
