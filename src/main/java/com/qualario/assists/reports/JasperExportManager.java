package com.qualario.assists.reports;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.JRXmlExporterParameter;

/**
 * Exports a filled report to the file formats the report viewer saves that the JasperReports
 * export manager has no file method for. The work is done by the JasperReports exporters.
 */
public class JasperExportManager {

	/**
	 * Writes the report as an RTF document to the given file.
	 */
	public static void exportReportToRtfFile(JasperPrint jasperPrint, String destFileName) throws JRException {
		export(new JRRtfExporter(), jasperPrint, destFileName);
	}

	/**
	 * Writes the report as an XML document, images embedded, to the given file.
	 */
	public static void exportReportToXmlDocFile(JasperPrint jasperPrint, String destFileName) throws JRException {
		JRExporter exporter = new JRXmlExporter();
		exporter.setParameter(JRXmlExporterParameter.IS_EMBEDDING_IMAGES, Boolean.TRUE);
		export(exporter, jasperPrint, destFileName);
	}

	private static void export(JRExporter exporter, JasperPrint jasperPrint, String destFileName) throws JRException {
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, destFileName);
		exporter.exportReport();
	}
}
