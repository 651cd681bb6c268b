/*
 * JPA entity for a period booked by one building, linked by a plain building id. Printing one
 * shows only its start, in US format.
 */
package com.ei.reservation.data;

import com.ei.inspect.templates.ReservedTimeStartDate;

import java.util.Date;

import javax.persistence.*;

@Entity
public class ReservedTime {
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	protected Integer id;
	
	protected Date periodStart;
	
	protected Date periodEnd;
	
	protected Integer buildingId;
	
	/**
	 * JPA needs a no-argument constructor to load rows.
	 */
	public ReservedTime() {
	}
	
	public ReservedTime(Integer buildingId, Date periodStart, Date periodEnd) {
		this.buildingId = buildingId;
		this.periodStart = periodStart;
		this.periodEnd = periodEnd;
	}
	
	public Date getPeriodStart() {
		return periodStart;
	}
	
	public String toString() {
		return ReservedTimeStartDate.convert(this);
	}
}
