/*
 * Data access over an injected EntityManager: it finds buildings, loads or creates the one
 * configuration, and finds or books reservation periods. Only getConfiguration and
 * reserveTimeForBuilding persist anything.
 */
package com.ei.inspect.services;

import com.ei.inspect.data.*;
import com.ei.reservation.data.ReservedTime;
import com.emergentideas.webhandle.Location;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

public class DataService {
	
	@Resource
	protected EntityManager entityManager;
	
	/**
	 * getSingleResult throws if no building holds the inspection, or if more than one does.
	 */
	public Building getBuildingForInspection(Inspection inspection) {
		return entityManager.createQuery("select b from Building b join b.inspections i where i = :inspection", Building.class)
				.setParameter("inspection", inspection).getSingleResult();
	}
	
	public Configuration getConfiguration() {
		List<Configuration> found = entityManager.createQuery("select c from Configuration c order by c.id", Configuration.class).getResultList();
		// When the table is empty, a blank Configuration is persisted and returned, so the result
		// is never null, but its getters then return null.
		if(found.isEmpty()) {
			found.add(new Configuration());
			entityManager.persist(found.get(0));
		}
		return found.get(0);
	}
	
	public Building getBuilding(Integer id) {
		return entityManager.find(Building.class, id);
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException for null or non-numeric text.
	 */
	public Building getBuilding(String id) {
		return getBuilding(Integer.valueOf(id));
	}
	
	public List<Building> getBuildingsBySupplementaryLogin(String login) {
		return getBuildingsBy("supplementaryLogin", login);
	}
	
	public List<Building> getBuildingsBySanitationAccount(String account) {
		return getBuildingsBy("sanitationAccount", account);
	}
	
	/**
	 * The property name is joined into the JPQL text and the value is bound as a parameter; both
	 * callers pass fixed field names. No match gives an empty list.
	 */
	protected List<Building> getBuildingsBy(String property, String value) {
		return entityManager.createQuery("select b from Building b where b." + property + " = :value", Building.class)
				.setParameter("value", value).getResultList();
	}
	
	/**
	 * Only periods that start now or later count. Sorting by start and taking one row gives the
	 * earliest, or null if there is none.
	 */
	public ReservedTime findNextReservationForBuilding(Integer id) {
		return entityManager.createQuery("select r from ReservedTime r where r.buildingId = :id and r.periodStart >= :now order by r.periodStart", ReservedTime.class)
				.setParameter("id", id).setParameter("now", new Date()).setMaxResults(1).getResultStream().findFirst().orElse(null);
	}
	
	public ReservedTime reserveTimeForBuilding(Integer id, Date start, Date end, boolean allSectors) {
		// Periods overlap when each starts before the other ends. A request for 10:00 to 12:00
		// clashes with 11:00 to 13:00 but not with 12:00 to 14:00, because touching ends are
		// allowed. The building's own periods are not counted.
		long overlapping = entityManager.createQuery("select count(r) from ReservedTime r where r.buildingId <> :id and r.periodStart < :end and r.periodEnd > :start", Long.class)
				.setParameter("id", id).setParameter("start", start).setParameter("end", end).getSingleResult();
		// On a clash, null is returned and nothing is persisted.
		if(overlapping > 0) {
			return null;
		}
		ReservedTime reservedTime = new ReservedTime(id, start, end);
		entityManager.persist(reservedTime);
		return reservedTime;
	}
	
	public void addApptLog(Location location, String line) {
		Logger.getLogger("appointments").info(line);
	}
}
