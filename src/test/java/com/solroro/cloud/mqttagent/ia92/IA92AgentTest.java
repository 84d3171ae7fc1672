package com.solroro.cloud.mqttagent.ia92;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;

import com.ibm.mqtt.MqttException;
import com.solroro.cloud.Mosquitto;
import com.solroro.cloud.mqttagent.IMQTTEvent;
import com.solroro.cloud.mqttagent.MQTTConnectionStatus;

public class IA92AgentTest {
	@ClassRule
	public static Mosquitto broker = new Mosquitto();

	@Test
	public void agentSubscribesReceivesPublishesAndDisconnects() throws Exception {
		Events events = new Events();
		IA92Agent agent = new IA92Agent("127.0.0.1", broker.port, "agentA", "inbox/a", events);
		events.expect("connected");
		events.expect("topicSubscribed inbox/a 2");

		Events peerEvents = new Events();
		IA92Agent peer = new IA92Agent("127.0.0.1", broker.port, "agentB", "keepalive/agentA", peerEvents);
		peer.publish("m1", "inbox/a", "hello");
		peerEvents.expect("messagePublished m1");
		events.expect("messageArrived inbox/a hello");

		agent.sendKeepAlive();
		peerEvents.expect("messageArrived keepalive/agentA keepalive");

		// a retained message reaches later subscribers until clearSession removes it
		agent.publish("r1", "retained/a", "kept", true);
		Events lateEvents = new Events();
		new IA92Agent("127.0.0.1", broker.port, "agentC", "retained/a", lateEvents);
		lateEvents.expect("messageArrived retained/a kept");
		agent.clearSession("retained/a");
		events.expect("messagePublished clearSession");
		Events laterEvents = new Events();
		new IA92Agent("127.0.0.1", broker.port, "agentD", "retained/a", laterEvents);
		laterEvents.expect("topicSubscribed retained/a 2");
		assertNull(laterEvents.queue.poll(1, TimeUnit.SECONDS));

		agent.disconnect();
		events.expect("disconnected");
		assertEquals(MQTTConnectionStatus.Disconnect, agent.getStatus());
		agent.terminate();
	}

	@Test
	public void agentWithoutBrokerFailsToConnect() throws Exception {
		Events events = new Events();
		IA92Agent agent = new IA92Agent("127.0.0.1", Mosquitto.freePort(), "agentE", "inbox/e", events);
		events.expect("failConnect");
		assertEquals(MQTTConnectionStatus.Problematic, agent.getStatus());
	}

	@Test
	public void agentWithMalformedHostFailsToBeCreated() throws Exception {
		Events events = new Events();
		try {
			new IA92Agent("bad host", broker.port, "agentF", "inbox/f", events);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getCause() instanceof MqttException);
		}
		assertEquals("generalFail", events.queue.poll());
		assertNull(events.queue.poll());
	}

	/** Records each event as a line, skipping none. */
	public static class Events implements IMQTTEvent {
		final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

		/** Waits for the line, dropping the ones before it. */
		public void expect(String line) throws InterruptedException {
			String next;
			do {
				next = this.queue.poll(10, TimeUnit.SECONDS);
			} while (next != null && !next.equals(line));
			assertEquals(line, next);
		}

		public void generalFail(Exception e) { this.queue.add("generalFail"); }
		public void connected() { this.queue.add("connected"); }
		public void failConnect(Exception e) { this.queue.add("failConnect"); }
		public void disconnected() { this.queue.add("disconnected"); }
		public void messagePublished(String msgid) { this.queue.add("messagePublished " + msgid); }
		public void failPublish(String msgid, Exception e) { this.queue.add("failPublish " + msgid); }
		public void topicSubscribed(String topic, int qos) { this.queue.add("topicSubscribed " + topic + " " + qos); }
		public void failSubscribe(String topic, Exception e) { this.queue.add("failSubscribe " + topic); }
		public void messageArrived(String topic, String payload) { this.queue.add("messageArrived " + topic + " " + payload); }
	}
}
