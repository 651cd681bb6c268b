/*
 * JPA entity for a building. It holds the fields used to look it up and sign in, the scheduling
 * flags, an embedded location and its inspections, which are linked by a building_id column in the
 * inspection table.
 */
package com.ei.inspect.data;

import java.util.List;

import javax.persistence.*;

@Entity
public class Building {
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	protected Integer id;
	
	protected String sanitationAccount;
	
	protected String supplementaryLogin;
	
	protected String password;
	
	@Lob
	protected String specialInstructions;
	
	protected Boolean userSchedule;
	
	protected Boolean staffSchedule;
	
	protected BuildingLocation buildingLocation;
	
	/**
	 * One-way one-to-many: the foreign key lives in the Inspection table, and Inspection itself
	 * has no field that points back.
	 */
	@OneToMany
	@JoinColumn(name = "building_id")
	protected List<Inspection> inspections;
	
	public Integer getId() {
		return id;
	}
	
	public String getSupplementaryLogin() {
		return supplementaryLogin;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getSpecialInstructions() {
		return specialInstructions;
	}
	
	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}
	
	public void setUserSchedule(Boolean userSchedule) {
		this.userSchedule = userSchedule;
	}
	
	public void setStaffSchedule(Boolean staffSchedule) {
		this.staffSchedule = staffSchedule;
	}
	
	public BuildingLocation getBuildingLocation() {
		return buildingLocation;
	}
	
	public List<Inspection> getInspections() {
		return inspections;
	}
}
