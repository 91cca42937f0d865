// Stand-in for the page server's answer. The server that transcodes pages and keeps accounts is
// not part of this program and is not rebuilt: every request is answered with status 1 and a
// body that names the requested address.
package unnamed;

import java.io.ByteArrayInputStream;

public final class Response extends ByteArrayInputStream {
	public Response(String address) {
		super(utf8(address));
	}

	private static byte[] utf8(String s) {
		char[] chars = s.toCharArray();
		byte[] bytes = new byte[TextUtils.encodeUtf8(chars, 0, chars.length, null, 0, true)];
		TextUtils.encodeUtf8(chars, 0, chars.length, bytes, 0, false);
		return bytes;
	}

	public int status() {
		return 1;
	}
}
