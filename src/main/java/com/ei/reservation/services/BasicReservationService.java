/*
 * Deletes reservations; remove needs a managed entity, and JPA throws IllegalArgumentException for
 * a detached one.
 */
package com.ei.reservation.services;

import com.ei.reservation.data.ReservedTime;

import javax.annotation.Resource;
import javax.persistence.EntityManager;

public class BasicReservationService {
	
	@Resource
	protected EntityManager entityManager;
	
	public void deleteReservation(ReservedTime reservedTime) {
		entityManager.remove(reservedTime);
	}
}
