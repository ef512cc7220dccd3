package com.qualario.assists.util.installer;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * IARegistryParser reads an InstallAnywhere registry file (DefaultHandler), and determines
 * the installation locations for the specified product.
 */
public class IARegistryParser extends DefaultHandler
{
	/**
	 * Every parse appends to this one Vector, so parsing twice with the same instance repeats
	 * entries.
	 */
	private Vector productLocations = null;
	private String desiredProduct = null;
	
	/**
	 * Throws IllegalArgumentException for a null or blank product.
	 */
	public IARegistryParser(String product)
	{
		setProduct(product);
		productLocations = new Vector();
	}
	
	/**
	 * Set the product for which we wish to find install locations.
	 * @param product product String (cannot be null or blank)
	 */
	private void setProduct(String product)
	{
		if (product == null || product.trim().length() == 0)
		{
			throw new IllegalArgumentException("IARegistryParser.setProduct: A product must be specified.");
		}
		else
		{
			desiredProduct = product;
		}
	}
	
	/** 
	 * Allow access to the Vector that contains all the location Strings for a particular product,
	 * if available.
	 * @return Vector of location Strings.
	 */
	public Vector getProductLocationsVect()
	{
		return productLocations;
	}
	
	/**
	 * A matching "name" moves on to the following attributes. A non-matching "name" ends the scan
	 * of this element. The first non-blank "location" is recorded and also ends the scan.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) 
			throws SAXException
	{
		//product attributes are found on the 'product' element.
		if (qName != null && qName.equals("product") && attributes != null)
		{
			String currentAttName = null;
			String currentValue = null;
			
			for (int i = 0; i < attributes.getLength(); i++)
			{
				currentAttName = attributes.getQName(i);
				currentValue = attributes.getValue(i);
				//this should always be true
				if (currentAttName != null && currentValue != null)
				{
					// desiredProduct is used as a whole-string regex. For example, "Foo.*" matches
					// "Foo 2", while "Foo" does not match "Foo 2".
					if (currentAttName.equals("name"))
					{
						//does this product match the desired product?
						if (currentValue.matches(desiredProduct))
						{
							//more testing is possible ... this avoids calling the currentAttName.equals(...) every time
							continue;
						}
						else
						{
							//bail since this is not the appropriate product
							break;
						}
					}
					if (currentAttName.equals("location") && currentValue.trim().length() > 0)
					{
						productLocations.add(currentValue);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Get all the locations where the given product is recorded to be in the system by the IA
	 * registry file passed.
	 * @param regFile IA registry file associated with the system.
	 * @return locations where the product is found, or empty vector if the regFile is null or not found
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public Vector getProductLocations(File regFile) throws ParserConfigurationException, SAXException, IOException
	{
		// A null or missing file returns a new empty Vector without parsing.
		if (regFile != null && regFile.exists())
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(regFile, this);
			// This returns the parser's own Vector, not a copy.
			return getProductLocationsVect();
		}
		else
		{
			return new Vector();
		}
	}
}
