/*
 * Defines two exporter parameter keys, one for embedding images and one for a DTD location, as
 * shared constants of a JRExporterParameter subclass.
 */
package com.qualario.assists.reports;

import net.sf.jasperreports.engine.JRExporterParameter;

public class XmlDocExporterParameter extends JRExporterParameter {
	
	/**
	 * Protected, so new keys are created only as constants here or in subclasses.
	 */
	protected XmlDocExporterParameter( String name ) {
		super(name);
	}
	
	public static final XmlDocExporterParameter IS_EMBEDDING_IMAGES = 
									new XmlDocExporterParameter( "Is Embedding Images Flag" );  													
	public static final XmlDocExporterParameter DTD_LOCATION = 
									new XmlDocExporterParameter( "DTD Location" ); 													
}
