/*
 * Handles resident login and self-scheduling, plus staff scheduling for a chosen building.
 * Residents sign in with a supplementary or sanitation account number and a password. A match
 * stores a BuildingUser as currentUserObject in the session Location, and later handlers treat
 * user.getId() as the building id. Both scheduling paths go through reserveIt, which books the new
 * slot, logs it, and deletes the building's earlier upcoming reservation only once the new one
 * exists. Messages meant for the next page are persisted before the Show redirect. Several
 * resident pages redirect to /resident-login when the request lacks the residents role.
 */
package com.ei.inspect.handles;

import com.ei.inspect.confservices.InspectionReportService;
import com.ei.inspect.data.Building;
import com.ei.inspect.data.BuildingUser;
import com.ei.inspect.data.Configuration;
import com.ei.inspect.data.Inspection;
import com.ei.inspect.exceptions.ResidentRequiredException;
import com.ei.inspect.services.DataService;
import com.ei.inspect.templates.ReservedTimeStartDate;
import com.ei.inspect.templates.USDateTime;
import com.ei.reservation.data.ReservedTime;
import com.ei.reservation.services.BasicReservationService;
import com.emergentideas.webhandle.Location;
import com.emergentideas.webhandle.WebAppLocation;
import com.emergentideas.webhandle.apps.oak.login.LoginHandle;
import com.emergentideas.webhandle.assumptions.oak.RequestMessages;
import com.emergentideas.webhandle.assumptions.oak.interfaces.User;
import com.emergentideas.webhandle.output.NoResponse;
import com.emergentideas.webhandle.output.Show;
import com.emergentideas.webhandle.output.Template;
import com.emergentideas.webhandle.output.Wrap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

public class PublicHandle {
	
	@Resource
	protected DataService dataService;
	
	@Resource
	protected BasicReservationService basicReservationService;
	
	@Resource
	protected InspectionReportService inspectionReportService;
	
	/**
	 * Used for login names that contain no digits.
	 */
	@Resource
	LoginHandle loginHandle;
	
	@Path("/schedule-inspection/{id:\\d+}")
	@GET
	@Wrap("app_page")
	@Template
	@RolesAllowed({"administrators", "staff", "city"})
	public Object getScheduleInspectionForm(Location location, Integer id, boolean allSectors, HttpServletRequest request) {
		// The building number comes from the path id, and allSectors is passed through to the
		// form.
		location.put("buildingNumber", id);
		location.put("admin", true);
		location.put("allSectors", allSectors);
	
		
		// Each of the three listed roles gets allowAllSectors true; only a request holding none of
		// them gets false.
		if(request.isUserInRole("administrators")) {
			// admins can schedule in any sector
			location.put("allowAllSectors", true);
		}
		else if(request.isUserInRole("staff")) {
			// staff can also schedule in any sector
			location.put("allowAllSectors", true);
		}
		else if(request.isUserInRole("city")) {
			// city users can also schedule in any sector
			location.put("allowAllSectors", true);
		}
		else {
			location.put("allowAllSectors", false);
		}
		return "schedule-appt";
	}
	
	@Path("/schedule-inspection")
	@GET
	@Wrap("app_page")
	@Template
	public Object getScheduleInspectionForResident(Location location, Integer id, User user) {
		if(user == null) {
			throw new ResidentRequiredException();
		}
		
		// The resident's user id serves as the building number; the id parameter is not read.
		location.put("buildingNumber", user.getId());
		location.put("admin", false);
		location.put("allSectors", false);
		location.put("allowAllSectors", false); //(residents can only schedule in their own sector)
		return "schedule-appt";
	}
	
	@Path("/lateral-inspection-video")
	@GET
	@Wrap("app_page")
	@Template
	public Object showVideos(Location location, Integer id, User user) {

		// Shows the videos of all of the inspections of the resident's building.
		
		if(user == null) {
			throw new ResidentRequiredException();
		}
		
		List<String> videos = new ArrayList<String>();
		// Collects video names from every inspection of the resident's building, in the order the
		// inspections are returned.
		for(Inspection inspection : dataService.getBuilding(user.getId()).getInspections()) {
			videos.addAll(inspection.getVideos());
		}
		
		location.put("videos", videos);
		
		return "resident-show-videos";
	}
	
	@Path("/schedule")
	@GET
	@Wrap("app_page")
	@Template
	public Object getSchedulingStart(Location location, HttpServletRequest request, User user) {
		
		Configuration conf = dataService.getConfiguration();
		
		location.put("showLateral", conf.getUseLateralInspection());
		
		// Any request without the residents role is sent to the resident login page.
		if(!request.isUserInRole("residents")) {
			return new Show("/resident-login");
		}

		// The user id is parsed as an int, so a non-numeric id throws NumberFormatException. If no
		// reservation is found, the page shows the needs-scheduling prompt instead.
		ReservedTime rt = dataService.findNextReservationForBuilding(Integer.parseInt(user.getId()));
		if(rt != null) {
			location.put("nextAppt", rt);
		}
		else {
			location.put("showNeedsScheduling", true);
		}
		
		location.put("buildingAddress", dataService.getBuilding(user.getId()).getBuildingLocation().getStreet1());
		
		
		
		
		return "resident-home";
	}
	
	@Path("/schedule/edit-notes")
	@GET
	@Wrap("app_page")
	@Template
	public Object getEditNotes(Location location, HttpServletRequest request, User user) {
		if(!request.isUserInRole("residents")) {
			return new Show("/resident-login");
		}
		
		location.put("notes", dataService.getBuilding(user.getId()).getSpecialInstructions());
		return "edit-notes";
	}
	
	@Path("/resident-inspection-report")
	@GET
	public Object getResidentInspectionReport(Location location, HttpServletRequest request, HttpServletResponse response, User user) throws Exception {
		if(!request.isUserInRole("residents")) {
			return new Show("/resident-login");
		}
		
		dataService.getConfiguration();
		
		
		List<Building> buildings = new ArrayList<Building>();
		// The report service takes a list; here it holds only the resident's own building.
		buildings.add(dataService.getBuilding(user.getId()));
		
		
		// Headers are added before any bytes are written. Content-Disposition attachment makes the
		// browser save the PDF as inspection-report.pdf.
		response.addHeader("Content-Type", "application/pdf");
		response.addHeader("Content-Disposition", "attachment; filename=\"inspection-report.pdf\"");
		inspectionReportService.generateReport(response.getOutputStream(), buildings, false);
		response.getOutputStream().flush();
		// NoResponse is returned because the body has already been written to the output stream.
		return new NoResponse();
		
	}
	
	@Path("/schedule/edit-notes")
	@POST
	public Object updateEditNotes(Location location, String notes, HttpServletRequest request, User user) {
		if(!request.isUserInRole("residents")) {
			return new Show("/resident-login");
		}
		
		Building b = dataService.getBuilding(user.getId());
		// Jsoup.clean with the basic whitelist removes tags outside that set before the notes are
		// stored.
		notes = Jsoup.clean(notes, Whitelist.basic());
		b.setSpecialInstructions(notes);
		
		return new Show("/schedule");
	}
	
	@Path("/resident-login")
	@GET
	@Wrap("app_page")
	@Template
	public Object getResidentLoginForm(Location location) {
		return "resident-login";
	}
	
	@Path("/resident-login")
	@POST
	@Wrap("app_page")
	@Template
	public Object residentLogin(Location location, String sanitationAccount, String password, RequestMessages messages) {
		
		// A blank account gets the same message as wrong credentials.
		if(StringUtils.isBlank(sanitationAccount)) {
			messages.getErrorMessages().add("An account with that number and password could not be found.");
			return "resident-login";
		}
		
		// an account without any digits is treated as a regular user login
		if(getDigitCount(sanitationAccount) == 0) {
			// An account with no digits is passed to the regular login with a null third argument.
			return loginHandle.loginPost(location, messages, null, sanitationAccount, password);
		}
		else {
			try {
				// search by supplementary account
				List<Building> buildings = dataService.getBuildingsBySupplementaryLogin(sanitationAccount.trim());
				Building building = null;
				
				if(buildings.size() != 1) {
					// If we have found more than one, then something is wrong. We might have also just not found any.
					// search based on the sanitation account instead
					
					buildings = dataService.getBuildingsBySanitationAccount(sanitationAccount.trim());
					// If we have more than one, we still need to find the one without a supplementary
					// account because if we have one we won't allow them to sign in with just
					// the sanitation account 
					for(Building b : buildings) {
						// The first building with a blank supplementary login is chosen. Suppose
						// two buildings share a sanitation account and one has a supplementary
						// login: only the other can sign in this way.
						if(StringUtils.isBlank(b.getSupplementaryLogin())) {
							building = b;
							break;
						}
					}
				}
				else {
					building = buildings.get(0);
				}
				
				
				// The password is trimmed and compared ignoring case. A null password throws, and
				// the catch below turns that into the generic failure message.
				if(building != null && password.trim().equalsIgnoreCase(building.getPassword())) {
					new WebAppLocation(location);
					Location sessionLocation = (Location)location.get("sessionLocation");
					// Storing the BuildingUser under currentUserObject in the session is what logs
					// the resident in; the login is then written to the appointment log.
					sessionLocation.put("currentUserObject", new BuildingUser(building));
					dataService.addApptLog(location, "Login for " + sanitationAccount + ", building " + building.getId());
					return new Show("/schedule");
				}
			}
			catch(Exception e) {
				// doesn't matter why this happened, mask the problem
			}
			
			// must be that we did not find an account
			location.put("sanitationAccount", sanitationAccount);
			messages.getErrorMessages().add("An account with that number and password could not be found.");
			return "resident-login";
		}
	
	}
	
	/**
	 * Character.isDigit also counts non-ASCII digits; "A12B" gives 2.
	 */
	protected int getDigitCount(String s) {
		int i = 0;
		for(char c : s.toCharArray()) {
			if(Character.isDigit(c)) {
				i++;
			}
		}
		return i;
	}
	
	@Path("/resident-logout")
	@GET
	@Wrap("app_page")
	@Template
	public Object residentLogout(Location location, User user, RequestMessages messages) {
		// Assumes a logged-in user, since user.getId() is called without a null check.
		ReservedTime rt = dataService.findNextReservationForBuilding(Integer.parseInt(user.getId()));
		if(rt != null) {
			location.put("nextAppt", rt);
		}
		
		StringBuilder sb = new StringBuilder("You have logged out. ");
		try {
			if(rt != null) {
				sb.append("You have an inspection appointment scheduled for " + 
						USDateTime.format(rt.getPeriodStart()));
			}
		}
		catch(Exception e) {
			// A formatting failure only drops the appointment sentence; the thank-you text is
			// still added.
			e.printStackTrace();
		}
		sb.append(" Thank you for participating in this program.");
		messages.getSuccessMessages().add(sb.toString());
		Location sessionLocation = (Location)location.get("sessionLocation");
		// Clearing currentUserObject ends the resident session.
		sessionLocation.put("currentUserObject", null);
		
		// persist the messages so they can be picked up by the next page
		messages.persistMessages();
		
		// Redirects to a separate page that displays the persisted message.
		return new Show("/resident-logout-msg");
	}
	
	@Path("/resident-logout-msg")
	@GET
	@Wrap("app_page")
	@Template
	public Object residentLogoutMsg(Location location, User user, RequestMessages messages) {
		return "resident-logout";
	}
	
	@Path("/schedule-inspection/schedule")
	@GET
	@Wrap("app_page")
	@Template
	@RolesAllowed("residents")
	public Object scheduleInspectionForResident(Location location, String start, String end, User user, RequestMessages messages) {
		Integer id = Integer.parseInt(user.getId());
		try {
			// Marks the building as self-scheduled. A lookup failure is ignored, so the booking is
			// still attempted.
			Building b = dataService.getBuilding(id);
			b.setUserSchedule(true);
		}
		catch(Exception e) {
			// no op
		}
		
		// Residents always book with allSectors false.
		ReservedTime rt = reserveIt(id, start, end, false, location);
		if(rt == null) {
			// can't schedule
			addCantReserveMessages(messages);
			return new Show("/schedule-inspection");
		}
		
		return new Show("/schedule");
	}
	
	@Path("/schedule-inspection/{id:\\d+}/schedule")
	@GET
	@Wrap("app_page")
	@Template
	@RolesAllowed({"administrators", "staff", "city"})
	public Object scheduleInspection(
			Location location,
			Integer id,
			String start,
			String end,
			User user,
			boolean allSectors,
			RequestMessages messages
		) {
		
		try {
			Building b = dataService.getBuilding(id);
			// Marks the building as staff-scheduled, with failures ignored as in the resident
			// path.
			b.setStaffSchedule(true);
		}
		catch(Exception e) {
			// no op
		}
		
		ReservedTime rt = reserveIt(id, start, end, allSectors, location);
		if(rt == null) {
			// can't schedule
			addCantReserveMessages(messages);
			return new Show("/schedule-inspection/" + id);
		}
		
		// The success message is persisted so it survives the redirect to the building page.
		messages.getSuccessMessages().add("An appointment has been scheduled for " + ReservedTimeStartDate.convert(rt));
		messages.persistMessages();
		return new Show("/building/" + id);
	}
	
	@Path("/js/configuration.js")
	@GET
	public Object getInspectionConfig(HttpServletResponse response) {
		response.setContentType("text/javascript");
		// The body is the configuration's inspection string, served as JavaScript.
		return dataService.getConfiguration().getInspectionConfiguration();
	}
	
	protected void addCantReserveMessages(RequestMessages messages) {
		// Persisted because both callers redirect after adding it.
		messages.getErrorMessages().add("Looks like somebody snuck in and got that time slot before you did. Please choose another.");
		messages.persistMessages();
	}
	
	protected ReservedTime reserveIt(Integer id, String start, String end, boolean allSectors, Location location) {
		// start and end are epoch milliseconds; non-numeric text throws NumberFormatException.
		Date s = new Date(Long.parseLong(start));
		Date e = new Date(Long.parseLong(end));

		// The existing reservation is looked up before booking, so rt is the appointment that
		// existed before this call and not the new one.
		ReservedTime rt = dataService.findNextReservationForBuilding(id);
		ReservedTime rtNew = dataService.reserveTimeForBuilding(id, s, e, allSectors);

		if(rtNew != null) {
			dataService.addApptLog(location, "Appointment scheduled for " + id + " at " + rtNew.getPeriodStart());
		}
		
		// The old reservation is deleted only when the new booking succeeded; a failed booking
		// leaves the existing appointment in place.
		if(rt != null && rtNew != null) {
			// delete old reservation
			basicReservationService.deleteReservation(rt);
		}
		
		// A null result tells callers the slot was taken.
		return rtNew;
	}
	

}
