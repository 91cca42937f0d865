// Stand-in for a phone's SMS service: MicroEmulator's Connector picks this class for sms://
// addresses. Sending prints the message on standard output instead of handing it to a network.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	private String number;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		Connection connection = new Connection();
		connection.number = name.substring("sms://".length());
		return connection;
	}

	public Message newMessage(String type) {
		// Only text messages are made; the WMA API also creates binary ones, which throw here.
		if (!"text".equals(type)) {
			throw new IllegalArgumentException(type);
		}
		return new TextMessage() {
			private String text;

			public void setPayloadText(String text) {
				this.text = text;
			}

			public String getPayloadText() {
				return text;
			}
		};
	}

	/** A message needs a number to go to: an address without one is refused, as a phone does. */
	public void send(Message message) throws IOException {
		if (number == null || number.length() == 0) {
			throw new IllegalArgumentException("no number in the address");
		}
		System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
	}

	public void close() {
	}
}
