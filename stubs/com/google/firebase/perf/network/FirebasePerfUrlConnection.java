/* Stand-in for Firebase Performance, which no registry here serves: it measures nothing. */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

	public static InputStream openStream(URL url) throws IOException {
		// Opens the stream without measuring, unlike Firebase Performance.
		return url.openStream();
	}
}
