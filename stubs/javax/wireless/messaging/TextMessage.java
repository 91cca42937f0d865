// Stand-in for the WMA API (JSR 120), which no Maven registry serves: the members this program calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String text);

	String getPayloadText();
}
