/*
 * Stand-in for the support web portal, which can't be had here. It serves the two pages the web-portal bug
 * report wizard (com.pelnelio.studio.bugreport.salesforce.ui) loads into its embedded browser: the case-create
 * page (/apex/PortalCaseCreate: log in, then fill in and save a case) and the logout page (/secur/logout.jsp).
 * It listens on 127.0.0.1 only and keeps its sessions and cases in memory.
 */
package com.pelnelio.stubs.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The portal's HTTP server. A session is a cookie naming the logged-in user; the logout page ends it.
 */
public final class PortalServer {

	public static final String CASE_CREATE_PATH = "/apex/PortalCaseCreate"; //$NON-NLS-1$

	public static final String LOGOUT_PATH = "/secur/logout.jsp"; //$NON-NLS-1$

	private static final String SESSION_COOKIE = "sid"; //$NON-NLS-1$

	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	private final AtomicInteger lastCase = new AtomicInteger();

	private final HttpServer server;

	/**
	 * Starts the server on 127.0.0.1 at the port.
	 */
	public PortalServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0); //$NON-NLS-1$
		server.createContext(CASE_CREATE_PATH, this::caseCreate);
		server.createContext(LOGOUT_PATH, this::logout);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * GET shows the login form, or the case form once logged in. POST logs in (user name and
	 * password must be given) or saves a case, which gets the next case number.
	 */
	private void caseCreate(HttpExchange exchange) throws IOException {
		String session = sessionOf(exchange);
		String user = session != null ? sessions.get(session) : null;
		String message = ""; //$NON-NLS-1$
		if ("POST".equals(exchange.getRequestMethod())) { //$NON-NLS-1$
			Map<String, String> form = readForm(exchange);
			if (user == null) {
				String name = form.getOrDefault("username", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (name.isEmpty() || form.getOrDefault("password", "").isEmpty()) { //$NON-NLS-1$ //$NON-NLS-2$
					message = "Enter your user name and password."; //$NON-NLS-1$
				} else {
					session = UUID.randomUUID().toString();
					sessions.put(session, name);
					exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + '=' + session + "; Path=/"); //$NON-NLS-1$ //$NON-NLS-2$
					user = name;
				}
			} else if (form.getOrDefault("subject", "").isEmpty()) { //$NON-NLS-1$ //$NON-NLS-2$
				message = "A case needs a subject."; //$NON-NLS-1$
			} else {
				message = String.format("Case %05d created: %s", lastCase.incrementAndGet(), form.get("subject")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		StringBuilder body = new StringBuilder();
		if (!message.isEmpty()) {
			body.append("<p id=\"message\">").append(escape(message)).append("</p>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (user == null) {
			body.append("<h2>Log in</h2><form method=\"post\">") //$NON-NLS-1$
					.append("<p>User name <input name=\"username\"></p>") //$NON-NLS-1$
					.append("<p>Password <input name=\"password\" type=\"password\"></p>") //$NON-NLS-1$
					.append("<p><input type=\"submit\" value=\"Log In\"></p></form>"); //$NON-NLS-1$
		} else {
			body.append("<h2>New Case</h2><p>Logged in as ").append(escape(user)).append("</p><form method=\"post\">") //$NON-NLS-1$ //$NON-NLS-2$
					.append("<p>Subject <input name=\"subject\" size=\"60\"></p>") //$NON-NLS-1$
					.append("<p>Description<br><textarea name=\"description\" rows=\"8\" cols=\"60\"></textarea></p>") //$NON-NLS-1$
					.append("<p><input type=\"submit\" value=\"Save\"></p></form>"); //$NON-NLS-1$
		}
		send(exchange, "Create Case", body.toString()); //$NON-NLS-1$
	}

	/**
	 * Ends the session, if any.
	 */
	private void logout(HttpExchange exchange) throws IOException {
		String session = sessionOf(exchange);
		if (session != null) {
			sessions.remove(session);
		}
		exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0"); //$NON-NLS-1$ //$NON-NLS-2$
		send(exchange, "Logged Out", "<h2>You are logged out.</h2>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String sessionOf(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie"); //$NON-NLS-1$
		if (cookies != null) {
			for (String cookie : cookies.split(";")) { //$NON-NLS-1$
				String[] pair = cookie.trim().split("=", 2); //$NON-NLS-1$
				if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		try (InputStream in = exchange.getRequestBody()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String field : text.split("&")) { //$NON-NLS-1$
				String[] pair = field.split("=", 2); //$NON-NLS-1$
				if (pair.length == 2) {
					form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
							URLDecoder.decode(pair[1], StandardCharsets.UTF_8).trim());
				}
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, String title, String body) throws IOException {
		byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title //$NON-NLS-1$
				+ "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
		exchange.sendResponseHeaders(200, page.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(page);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
