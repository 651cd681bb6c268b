/*
 * Writes a PDF report to a stream the caller owns. For each building it adds the first street line
 * and, on the staff copy only, the special instructions. It then adds one paragraph per inspection
 * with its result and the four plumbing answers, each turned into words by
 * Util.resolveQuestionStatus.
 */
package com.ei.inspect.confservices;

import com.ei.inspect.data.Building;
import com.ei.inspect.data.Inspection;
import com.ei.inspect.services.Util;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.util.List;

public class InspectionReportService {
	
	public void generateReport(OutputStream out, List<Building> buildings, boolean staffCopy) {
		Document document = new Document();
		// setCloseStream(false) keeps the caller's stream open when document.close() ends the PDF,
		// so the caller can still write to it or close it.
		PdfWriter.getInstance(document, out).setCloseStream(false);
		document.open();
		for(Building building : buildings) {
			document.add(new Paragraph(building.getBuildingLocation().getStreet1()));
			// A null value here prints as the text null, because string concatenation turns null
			// into that text.
			if(staffCopy) {
				document.add(new Paragraph("Special instructions: " + building.getSpecialInstructions()));
			}
			for(Inspection inspection : building.getInspections()) {
				document.add(new Paragraph("Inspection " + inspection.getId() + " result: " + inspection.getInspectionResult()
						+ "; roof drain: " + Util.resolveQuestionStatus("roofDrain", inspection.getRoofDrain())
						+ "; seepage collection: " + Util.resolveQuestionStatus("seepageCollection", inspection.getSeepageCollection())
						+ "; sump: " + Util.resolveQuestionStatus("sump", inspection.getSump())
						+ "; footing drain: " + Util.resolveQuestionStatus("footingDrain", inspection.getFootingDrain())));
			}
		}
		// The PDF is finished only by close; without it the output has no end structure.
		document.close();
	}
}
