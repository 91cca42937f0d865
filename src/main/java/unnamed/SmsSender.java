package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import multime.MultiME;

// SMS发送器
public final class SmsSender implements Runnable {
	
	private String address = null;
	private String body = null;
	
	public SmsSender(String dest, String text){
		StringBuffer buf = new StringBuffer();
		if(dest!=null){
			for(int i=0; i < dest.length(); i++){
				if (Character.isDigit(dest.charAt(i)) || 
				(dest.charAt(i) == '+' && i == 0)) { 
					buf.append(dest.charAt(i));
				}
			}
		}
		dest = buf.toString();
		address = "sms://" + dest;
		body = text;
	}
	
	public final void run() {
		MessageConnection conn = null;
		try {
			conn = (MessageConnection)Connector.open(this.address);
			TextMessage text = (TextMessage)conn.newMessage("text");
			text.setPayloadText(this.body);
			conn.send(text);
			BrowserCanvas.showStatus("SMS", TextUtils.getString(71));
		}catch (Throwable e){
			// Any failure shows string 55 instead; the connection is closed either way.
			BrowserCanvas.showStatus("SMS", TextUtils.getString(55));
		}finally {
			TextUtils.closeQuietly(conn);
		}
	}
	
	public final void send() {
		// run is handed to TextUtils.handleTask rather than called here.
		TextUtils.handleTask(this);
	}
	static {MultiME.classLoaded("x");}
	
	public static void staticClinitSuperClone() {MultiME.classLoaded("x");}
	public static void staticSuperCleaningRoutine(){
	}
}
