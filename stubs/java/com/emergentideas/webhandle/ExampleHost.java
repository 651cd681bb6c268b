// Stand-in for webhandle's host: dispatch, arguments, resources, sessions and views.
package com.emergentideas.webhandle;

import com.ei.inspect.handles.*;
import com.emergentideas.webhandle.assumptions.oak.*;
import com.emergentideas.webhandle.assumptions.oak.interfaces.User;
import com.emergentideas.webhandle.composites.db.Db;
import com.emergentideas.webhandle.files.*;
import com.emergentideas.webhandle.output.*;
import com.github.mustachejava.DefaultMustacheFactory;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.regex.*;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.servlet.ServletException;
import javax.servlet.http.*;
import javax.ws.rs.*;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.eclipse.jetty.server.*;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.session.SessionHandler;

public class ExampleHost extends AbstractHandler {
	
	protected EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory("inspect", System.getProperties());
	
	protected DefaultMustacheFactory views = new DefaultMustacheFactory();
	
	public static void main(String[] args) throws Exception {
		start(Integer.getInteger("port", 8080)).join();
	}
	
	public static Server start(int port) throws Exception {
		System.setProperty("com.amazonaws.sdk.disableCertChecking", "true");
		Server server = new Server(port);
		SessionHandler sessions = new SessionHandler();
		sessions.setHandler(new ExampleHost());
		server.setHandler(sessions);
		server.start();
		return server;
	}
	
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		for(Class<?> type : new Class<?>[] { InspectionHandle.class, PublicHandle.class }) {
			for(Method method : type.getMethods()) {
				Path path = method.getAnnotation(Path.class);
				if(path != null && method.isAnnotationPresent("POST".equals(request.getMethod()) ? POST.class : GET.class)) {
					Matcher matcher = Pattern.compile(path.value().replaceAll("\\{(\\w+):([^}]+)\\}", "(?<$1>$2)")).matcher(target);
					if(matcher.matches()) {
						baseRequest.setHandled(true);
						call(type, method, path.value(), matcher, request, response);
						return;
					}
				}
			}
		}
	}
	
	protected void call(Class<?> type, Method method, String path, Matcher matcher, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		HttpSession session = request.getSession();
		if(session.getAttribute("location") == null) {
			session.setAttribute("location", new Location());
		}
		Location sessionLocation = (Location)session.getAttribute("location");
		User user = (User)sessionLocation.get("currentUserObject");
		RolesAllowed roles = method.isAnnotationPresent(RolesAllowed.class) ? method.getAnnotation(RolesAllowed.class) : type.getAnnotation(RolesAllowed.class);
		if(roles != null && (user == null || Collections.disjoint(user.getGroupNames(), Arrays.asList(roles.value())))) {
			response.sendRedirect("/resident-login");
			return;
		}
		
		EntityManager entityManager = entityManagerFactory.createEntityManager();
		try {
			entityManager.getTransaction().begin();
			Map<String, Object> parameters = new HashMap<String, Object>();
			request.getParameterMap().forEach((name, values) -> parameters.put(name, values[0]));
			if(ServletFileUpload.isMultipartContent(request)) {
				for(FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
					parameters.put(item.getFieldName(), item.isFormField() ? item.getString("UTF-8") : item);
				}
			}
			Pattern.compile("\\{(\\w+):").matcher(path).results().forEach(name -> parameters.put(name.group(1), matcher.group(name.group(1))));
			
			Location location = new Location();
			location.add(location);
			location.put("sessionLocation", sessionLocation);
			RequestMessages messages = (RequestMessages)sessionLocation.getOrDefault("persistedMessages", new RequestMessages(sessionLocation));
			sessionLocation.remove("persistedMessages");
			location.add(messages);
			HttpServletRequest userRequest = new HttpServletRequestWrapper(request) {
				public boolean isUserInRole(String role) {
					return user != null && user.getGroupNames().contains(role);
				}
			};
			List<Object> available = Arrays.asList(location, userRequest, response, messages, new ParmManipulator(parameters));
			
			Parameter[] declared = method.getParameters();
			Object[] arguments = new Object[declared.length];
			for(int i = 0; i < declared.length; i++) {
				Class<?> argumentType = declared[i].getType();
				String name = declared[i].getName();
				Db db = declared[i].getAnnotation(Db.class);
				arguments[i] = db != null ? entityManager.find(argumentType, Integer.valueOf((String)parameters.get(db.value())))
						: argumentType == User.class ? user
						: argumentType == FileItem.class ? parameters.get(name)
						: available.stream().filter(argumentType::isInstance).findFirst().orElseGet(() -> ParmManipulator.convert((String)parameters.get(name), argumentType));
			}
			
			Object result = method.invoke(create(type, entityManager), arguments);
			if(result instanceof String && method.isAnnotationPresent(Template.class)) {
				location.put("body", render((String)result, location));
				result = render(method.getAnnotation(Wrap.class).value(), location);
				response.setContentType("text/html;charset=utf-8");
			}
			entityManager.getTransaction().commit();
			
			if(result instanceof Show) {
				response.sendRedirect(((Show)result).getUrl());
			}
			else if(result != null && !(result instanceof NoResponse)) {
				response.getWriter().write(result.toString());
			}
		}
		catch(Exception e) {
			if(entityManager.getTransaction().isActive()) {
				entityManager.getTransaction().rollback();
			}
			throw new ServletException(e);
		}
		finally {
			entityManager.close();
		}
	}
	
	protected Object create(Class<?> type, EntityManager entityManager) throws Exception {
		if(type == EntityManager.class) {
			return entityManager;
		}
		if(type == StreamableResourceSink.class) {
			return new StreamableResourceSink(new File("data/inspection-images"));
		}
		Object created = type.getDeclaredConstructor().newInstance();
		for(Field field : type.getDeclaredFields()) {
			if(field.isAnnotationPresent(Resource.class)) {
				field.setAccessible(true);
				field.set(created, create(field.getType(), entityManager));
			}
		}
		return created;
	}
	
	protected String render(String name, Location location) {
		return views.compile("templates/" + name + ".html").execute(new StringWriter(), location.objects).toString();
	}
}
