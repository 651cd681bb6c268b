/*
 * Serves staff and administrator pages for viewing, editing and deleting one inspection, plus a
 * building page that city users can also open. Each GET handler fills the request Location with
 * the entity and its building. The view and edit handlers also add the select-list options from
 * populateOptions before naming a template under mgmt/. The edit POST copies a fixed list of form
 * fields onto the inspection and stores uploaded photos in the inspectionImages sink. Videos are
 * written to that sink only briefly, then pushed to an S3 bucket named in the configuration.
 * Handlers that change data end with a Show redirect to the updated page.
 */
package com.ei.inspect.handles;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.ei.inspect.data.Building;
import com.ei.inspect.data.Configuration;
import com.ei.inspect.data.Inspection;
import com.ei.inspect.data.InspectionResult;
import com.ei.inspect.data.PlumbingStatus;
import com.ei.inspect.services.DataService;
import com.ei.inspect.services.Util;
import com.ei.inspect.wobs.ListOption;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.assumptions.oak.ParmManipulator;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.composites.db.Db;
import com.emergentideas.webhandle.files.StreamableResourceSink;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.persistence.EntityManager;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;

/**
 * These roles cover every handler here; showBuilding declares its own list, which adds city.
 */
@RolesAllowed({"administrators",  "staff"})
public class InspectionHandle {
	
	@Resource
	protected DataService dataService;
	
	@Resource
	protected EntityManager entityManager;
	
	// Photos stay in this sink permanently; videos are written here first and removed once the S3
	// upload succeeds.
	@Resource
	protected StreamableResourceSink inspectionImages;
	
	@Path("/inspection/{id:\\d+}")
	@GET
	@Wrap("app_page")
	@Template
	public Object showInspection(Location location, @Db("id") Inspection inspection) {
		// The view template gets the same option lists as the edit form.
		populateOptions(location);
		location.add(inspection);
		location.put("building", dataService.getBuildingForInspection(inspection));
		return "mgmt/inspection/view";
	}
	
	@Path("/building/{id:\\d+}")
	@GET
	@Wrap("app_page")
	@Template
	@RolesAllowed({"administrators", "staff", "city"})
	public Object showBuilding(Location location, @Db("id") Building building) {
		location.add(building);
		return "mgmt/building/view";
	}
	
	@Path("/inspection/{id:\\d+}/delete")
	@GET
	@Wrap("app_page")
	@Template
	public Object deleteInspectionConfirm(Location location, @Db("id") Inspection inspection) {
		location.add(inspection);
		location.put("building", dataService.getBuildingForInspection(inspection));
		return "mgmt/inspection/confirm-delete";
	}
	
	
	@Path("/inspection/{id:\\d+}/delete")
	@POST
	@Wrap("app_page")
	@Template
	public Object deleteInspection(Location location, @Db("id") Inspection inspection, String confirmation, RequestMessages messages) {
		// Deletion only happens when the typed word matches, ignoring case; anything else,
		// including a missing parameter, shows the confirmation page again with an error.
		if("apple".equalsIgnoreCase(confirmation)) {
			Building building = dataService.getBuildingForInspection(inspection);
			// The inspection is taken out of the building's collection as well as removed from the
			// EntityManager, and the building is kept for the redirect id.
			building.getInspections().remove(inspection);
			entityManager.remove(inspection);
			return new Show("/building/" + building.getId());
		}
		
		messages.getErrorMessages().add("It looks like you typed in something other than apple.");
		// Reuses the GET handler to rebuild the model, so the error message shows on the same
		// confirmation template.
		return deleteInspectionConfirm(location, inspection);
	}
	
	
	@Path("/inspection/{id:\\d+}/edit")
	@GET
	@Wrap("app_page")
	@Template
	public Object editInspectionForm(Location location, @Db("id") Inspection inspection) {
		populateOptions(location);
		location.add(inspection);
		location.put("building", dataService.getBuildingForInspection(inspection));
		return "mgmt/inspection/edit";
	}
	
	
	@Path("/inspection/{id:\\d+}/edit")
	@POST
	@Wrap("app_page")
	@Template
	public Object editInspection(Location location, @Db("id") Inspection inspection, ParmManipulator manip, FileItem photo1, FileItem photo2, FileItem video1, FileItem video2) throws Exception {
		// Only these named properties are copied from request parameters onto the inspection; any
		// other field cannot be set through this form.
		manip.inject(inspection, 
				new String[] {
						"roofDrain",
						"seepageCollection",
						"sump",
						"footingDrain",
						"violationFixByDate",
						"inspectionResult",
						"inspector",
						"comments",
						"lateralInspectionConducted",
						"footingInspectionResult",
						"notDeterminedReason",

						"pipeDiameter",
						"pipeMaterial",
						"cctvStart",
						"cctvStartFromWallDistance",
						
						"hasRoots",
						"rootLocation",
						"hasDeposits",
						"depositsLocation",
						"hasChipsCracks",
						"chipsCracksLocation",
						"offsetJoints",
						"offsetJointsLocation",
						"hasSagsDeflections",
						"sagsDeflectionsLocation",
						"hasSuspectFoundationDrainsTaps",
						"suspectFoundatioDrainsTaps"
					});
		
		addPhoto(inspection, photo1);
		addPhoto(inspection, photo2);
		
		// Positions count on from the videos already stored. With 2 existing videos, the new
		// uploads get positions 3 and 4. video2 still gets 4 even when video1 is empty.
		int numVideos = inspection.getVideos().size();
		addVideo(inspection, video1, numVideos + 1);
		addVideo(inspection, video2, numVideos + 2);
		
		// Redirects to the view page so a reload does not resubmit the uploads.
		return new Show("/inspection/" + inspection.getId());
	}
	
	protected void addPhoto(Inspection inspection, FileItem photo) throws IOException {
		// A missing or zero-byte upload is skipped, so empty file inputs on the form add nothing.
		if(photo == null || photo.getSize() <= 0) {
			return;
		}
		String name = photo.getName();
		// The random UUID prefix keeps two uploads with the same file name from overwriting each
		// other in the sink. For example, "C:\pics\roof.jpg" becomes "<uuid>-roof.jpg".
		name = UUID.randomUUID() + "-" + cleanseName(name);
		inspectionImages.write(name, photo.getInputStream());
		// The pictures list is appended to and then set back through the setter, rather than only
		// mutated in place.
		List<String> pictures = inspection.getPictures();
		pictures.add(name);
		inspection.setPictures(pictures);
	}
	
	protected void addVideo(Inspection inspection, FileItem video, int position) throws IOException {
		// the video is stored locally first, then uploaded to S3 and the local copy removed
		if(video == null || video.getSize() <= 0) {
			return;
		}
		// The bucket and the keys are read from the configuration on every video, so changes to
		// the configuration apply to the next upload.
		Configuration conf = dataService.getConfiguration();
		String bucket = conf.getAmazonS3Bucket();
		
		String name = video.getName();
		name = cleanseVideoName(name);
		// The key joins the inspection id, position, a UUID and the cleaned name. Inspection 17,
		// position 3 and file "clip.mov" give "17-3-<uuid>-clip.mov".
		name = inspection.getId() + "-" + position + "-" + UUID.randomUUID() + '-' + name;
		inspectionImages.write(name, video.getInputStream());
		// The name is recorded in the videos list before the upload is attempted, so it stays
		// listed even if S3 rejects it.
		List<String> videos = inspection.getVideos();
		videos.add(name);
		inspection.setVideos(videos);
		
		try {
			 // A new client is built on each call from static configuration keys, with the region
			 // fixed to us-east-1.
			 BasicAWSCredentials awsCreds = new BasicAWSCredentials(conf.getAmazonS3AccessKey(), conf.getAmazonS3SecretKey());

			 AmazonS3 s3 = 
			 AmazonS3ClientBuilder.standard()
			     .withRegion(Regions.US_EAST_1)
			     .withCredentials(new AWSStaticCredentialsProvider(awsCreds))
			     .build();
			
			// The content is streamed back out of the sink under the same key. The local copy is
			// deleted only after putObject returns.
			s3.putObject(bucket, name, inspectionImages.get(name).getContent(), null);
			inspectionImages.delete(name);
		}
		catch(Throwable t) {
			// Any failure, including Errors, is only printed. The request still redirects, and the
			// file remains in the sink.
			t.printStackTrace();
		}
	}
	
	protected String cleanseName(String name) {
		return cleanseName(name, "jpg");
	}
	
	protected String cleanseVideoName(String name) {
		return cleanseName(name, "mp4");
	}
	
	// some browers set the whole path as the name of the uploaded file. We should just
	// count the last part after any slash.
	// If there is no name at all then we will give a generic name
	protected String cleanseName(String name, String defaultExtension) {
		// A blank name becomes a millisecond timestamp with the default extension, either .jpg or
		// .mp4.
		if(StringUtils.isBlank(name)) {
			return System.currentTimeMillis() + "." + defaultExtension;
		}
		
		// Backslashes are turned into slashes so Windows-style paths split the same way.
		// "C:\Users\a\clip.mp4" becomes "clip.mp4".
		name = name.replace('\\', '/');
		if(name.contains("/")) {
			String[] parts = name.split("/");
			return parts[parts.length - 1];
		}
		else {
			return name;
		}
	}
	
	// Builds five option lists under the template variable names. List order is display order,
	// which is why footingDrain starts with UNDETERMINED while the others start with PROPER.
	protected void populateOptions(Location location) {
		List<ListOption> l = new ArrayList<ListOption>();
		l.add(createListOption("roofDrain", PlumbingStatus.PROPER));
		l.add(createListOption("roofDrain", PlumbingStatus.IMPROPER));
		l.add(createListOption("roofDrain", PlumbingStatus.UNDETERMINED));
		l.add(createListOption("roofDrain", PlumbingStatus.DNE));
		location.put("roofDrainOptions", l);
		
		l = new ArrayList<ListOption>();
		l.add(createListOption("seepageCollection", PlumbingStatus.PROPER));
		l.add(createListOption("seepageCollection", PlumbingStatus.IMPROPER));
		l.add(createListOption("seepageCollection", PlumbingStatus.UNDETERMINED));
		l.add(createListOption("seepageCollection", PlumbingStatus.DNE));
		location.put("seepageCollectionOptions", l);
		
		l = new ArrayList<ListOption>();
		l.add(createListOption("sump", PlumbingStatus.PROPER));
		l.add(createListOption("sump", PlumbingStatus.IMPROPER));
		l.add(createListOption("sump", PlumbingStatus.FLEXHOSE));
		l.add(createListOption("sump", PlumbingStatus.UNDETERMINED));
		l.add(createListOption("sump", PlumbingStatus.NO_PUMP));
		l.add(createListOption("sump", PlumbingStatus.DNE));
		location.put("sumpOptions", l);
		
		l = new ArrayList<ListOption>();
		l.add(createListOption("footingDrain", PlumbingStatus.UNDETERMINED));
		l.add(createListOption("footingDrain", PlumbingStatus.DNE));
		l.add(createListOption("footingDrain", PlumbingStatus.PROPER));
		l.add(createListOption("footingDrain", PlumbingStatus.IMPROPER));
		location.put("footingDrainOptions", l);
		
		l = new ArrayList<ListOption>();
		// Inspection-result labels are written out here instead of coming from
		// Util.resolveQuestionStatus.
		l.add(new ListOption("inspectionResult", InspectionResult.UNINSPECTED.toString(), "uninspected"));
		l.add(new ListOption("inspectionResult", InspectionResult.PASS.toString(), "pass"));
		l.add(new ListOption("inspectionResult", InspectionResult.FAIL.toString(), "fail"));
		l.add(new ListOption("inspectionResult", InspectionResult.FOLLOWUP.toString(), "follow-up"));
		l.add(new ListOption("inspectionResult", InspectionResult.FOLLOWUPSUMP.toString(), "follow-up sump"));
		l.add(new ListOption("inspectionResult", InspectionResult.FOLLOWUPLATERAL.toString(), "follow-up lateral"));
		location.put("inspectionResultOptions", l);
	}
	
	protected ListOption createListOption(String member, PlumbingStatus status) {
		// The option value is the enum's toString. The label comes from Util for this member and
		// status.
		return new ListOption(member, status.toString(), Util.resolveQuestionStatus(member, status));
	}

}
