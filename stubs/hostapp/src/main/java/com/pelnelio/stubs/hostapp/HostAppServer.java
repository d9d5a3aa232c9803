/*
 * Stand-in for the web server the demos download their host applications from, which can't be had here. It
 * serves the host-application archives kept in this bundle's hostapps/ folder at /hostapps/<name>
 * (e.g. /hostapps/thermometer_host.zip, the archive whose SHA-256 the thermometer demo of the stand-in SDK
 * names). It listens on 127.0.0.1 only.
 */
package com.pelnelio.stubs.hostapp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import org.osgi.framework.Bundle;

/**
 * The host-app server: GET of /hostapps/NAME answers the bundle entry hostapps/NAME, 404 when there is
 * none.
 */
public final class HostAppServer {

	public static final String HOSTAPPS_PATH = "/hostapps/"; //$NON-NLS-1$

	private final Bundle bundle;

	private final HttpServer server;

	/**
	 * Starts the server on 127.0.0.1 at the port.
	 */
	public HostAppServer(Bundle bundle, int port) throws IOException {
		this.bundle = bundle;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0); //$NON-NLS-1$
		server.createContext(HOSTAPPS_PATH, this::serve);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String name = exchange.getRequestURI().getPath().substring(HOSTAPPS_PATH.length());
			URL entry = name.isEmpty() || name.contains("/") ? null : bundle.getEntry("hostapps/" + name); //$NON-NLS-1$ //$NON-NLS-2$
			if (!"GET".equals(exchange.getRequestMethod())) { //$NON-NLS-1$
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			if (entry == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] data;
			try (InputStream in = entry.openStream()) {
				data = in.readAllBytes();
			}
			exchange.getResponseHeaders().set("Content-Type", "application/zip"); //$NON-NLS-1$ //$NON-NLS-2$
			exchange.sendResponseHeaders(200, data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		} finally {
			exchange.close();
		}
	}
}
