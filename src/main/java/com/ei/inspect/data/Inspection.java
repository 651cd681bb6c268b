/*
 * JPA entity for one inspection. Picture and video names are kept in element-collection tables.
 * The four plumbing answers and the overall result are stored as enum names, and the
 * lateral-inspection details are stored as Boolean flags, each paired with a location string, next
 * to the pipe and cctvStart text.
 */
package com.ei.inspect.data;

import java.util.*;

import javax.persistence.*;

@Entity
public class Inspection {
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	protected Integer id;
	
	/**
	 * Kept in a separate collection table keyed by the inspection id; the test seeds
	 * Inspection_videos directly.
	 */
	@ElementCollection
	protected List<String> pictures;
	
	@ElementCollection
	protected List<String> videos;
	
	/**
	 * EnumType.STRING stores constant names such as IMPROPER. Renaming or removing a
	 * PlumbingStatus constant therefore breaks rows already saved, while reordering the constants
	 * does not.
	 */
	@Enumerated(EnumType.STRING)
	protected PlumbingStatus roofDrain;
	
	@Enumerated(EnumType.STRING)
	protected PlumbingStatus seepageCollection;
	
	@Enumerated(EnumType.STRING)
	protected PlumbingStatus sump;
	
	@Enumerated(EnumType.STRING)
	protected PlumbingStatus footingDrain;
	
	protected Date violationFixByDate;
	
	@Enumerated(EnumType.STRING)
	protected InspectionResult inspectionResult;
	
	protected String inspector;
	
	@Lob
	protected String comments;
	
	/**
	 * These wrapper Booleans can be null as well as true or false, so code must check for null
	 * before unboxing.
	 */
	protected Boolean lateralInspectionConducted;
	protected String footingInspectionResult;
	protected String notDeterminedReason;
	protected String pipeDiameter;
	protected String pipeMaterial;
	protected String cctvStart;
	protected String cctvStartFromWallDistance;
	protected Boolean hasRoots;
	protected String rootLocation;
	protected Boolean hasDeposits;
	protected String depositsLocation;
	protected Boolean hasChipsCracks;
	protected String chipsCracksLocation;
	protected Boolean offsetJoints;
	protected String offsetJointsLocation;
	protected Boolean hasSagsDeflections;
	protected String sagsDeflectionsLocation;
	protected Boolean hasSuspectFoundationDrainsTaps;
	protected String suspectFoundatioDrainsTaps;
	
	public Integer getId() {
		return id;
	}
	
	public List<String> getPictures() {
		return pictures;
	}
	
	public void setPictures(List<String> pictures) {
		this.pictures = pictures;
	}
	
	public List<String> getVideos() {
		return videos;
	}
	
	public void setVideos(List<String> videos) {
		this.videos = videos;
	}
	
	public PlumbingStatus getRoofDrain() {
		return roofDrain;
	}
	
	public PlumbingStatus getSeepageCollection() {
		return seepageCollection;
	}
	
	public PlumbingStatus getSump() {
		return sump;
	}
	
	public PlumbingStatus getFootingDrain() {
		return footingDrain;
	}
	
	public InspectionResult getInspectionResult() {
		return inspectionResult;
	}
}
