// Stand-in for ksoap2's org.kobjects.base64.Base64, which no registry serves: decode hands on to the JDK's MIME decoder.
package org.kobjects.base64;

public class Base64 {
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
