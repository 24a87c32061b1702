// Stand-in for com.analysis.docx4j.ExportToWord, outside code no registry serves: writes the report's HTML as .docx (docx4j's XHTML import) and as .pdf (openhtmltopdf), read leniently through jsoup.
package com.analysis.docx4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.docx4j.convert.in.xhtml.XHTMLImporterImpl;
import org.docx4j.model.structure.PageSizePaper;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

public class ExportToWord {

	/**
	 * Writes html (the report body) to the Word file path, on A4 pages when pageA4 is set and on A3
	 * pages otherwise.
	 */
	public void run(String path, String html, boolean pageA4) throws Exception {
		WordprocessingMLPackage word = WordprocessingMLPackage.createPackage(pageA4 ? PageSizePaper.A4 : PageSizePaper.A3, false);
		XHTMLImporterImpl importer = new XHTMLImporterImpl(word);
		word.getMainDocumentPart().getContent().addAll(importer.convert(W3CDom.convert(Jsoup.parse(html)), null));
		word.save(new File(path));
	}

	/**
	 * Writes the html page to the PDF file path. fontPath is the font file (.ttf or .ttc) that
	 * stands for the SimSun face the page asks for; a missing file leaves the renderer's own fonts.
	 */
	public void createPDF(String path, String html, String fontPath) throws Exception {
		OutputStream out = new FileOutputStream(path);
		try {
			PdfRendererBuilder builder = new PdfRendererBuilder();
			File font = new File(fontPath);
			if (font.isFile()) {
				builder.useFont(font, "SimSun");
			}
			builder.withW3cDocument(W3CDom.convert(Jsoup.parse(html)), new File(".").toURI().toString());
			builder.toStream(out);
			builder.run();
		} finally {
			out.close();
		}
	}
}
