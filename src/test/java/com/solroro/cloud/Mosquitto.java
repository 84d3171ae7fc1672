package com.solroro.cloud;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.rules.ExternalResource;

/**
 * A mosquitto broker (Debian's package) on a free loopback port, as a test class rule.
 */
public class Mosquitto extends ExternalResource {
	public int port;
	private Process process;

	@Override
	protected void before() throws Exception {
		this.port = freePort();
		this.process = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(this.port))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", this.port).close();
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("mosquitto did not start");
	}

	@Override
	protected void after() {
		this.process.destroy();
	}

	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
