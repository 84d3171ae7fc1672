package com.solroro.cloud;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A push coordinator for the tests: device_token.json gives the queued answers in turn, host.json
 * names the broker.
 */
public class Coordinator {
	/** Answers to device token requests, each {status, body}. */
	public final LinkedList<Object[]> tokenAnswers = new LinkedList<Object[]>();
	public int tokenRequests = 0;
	private HttpServer server;

	public Coordinator(final int brokerPort) throws IOException {
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		this.server.createContext("/v1/push_notification/device_token.json", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				tokenRequests++;
				Object[] answer = tokenAnswers.poll();
				answer(exchange, (Integer) answer[0], (String) answer[1]);
			}
		});
		this.server.createContext("/v1/push_notification/host.json", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, 200, "{\"host\": \"127.0.0.1\", \"port\": " + brokerPort + "}");
			}
		});
		this.server.start();
		System.setProperty("ti.cloudpush.coordinator", "http://127.0.0.1:" + this.server.getAddress().getPort() + "/v1/");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public void stop() {
		this.server.stop(0);
	}
}
