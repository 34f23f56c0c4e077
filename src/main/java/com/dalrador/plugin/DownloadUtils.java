package com.dalrador.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadUtils {

	private static final int DATA_BUFFER = 1024 * 16; // 16K
	// Timeout (millisecond)
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int DATA_TIMEOUT = 40 * 1000;

	public interface DownloadListener {
		void downloading(int progress);

		void downloadedSuccessed();

		void downloadedFailed();
	}

	public static long download(String spec, File destFile, boolean resume,
			DownloadListener listener) throws Exception {
		long downloadedSize = -1;
		long contentLength = 0;
		int remoteSize = 0;
		// Start from scratch unless resuming
		if (resume == false && destFile.exists() && destFile.isFile()) {
			destFile.delete();
		}
		if (resume && destFile.exists()) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(destFile);
				// The existing file length is read with available(), which holds at most an int,
				// so the range offset is an int.
				remoteSize = inputStream.available();
			} catch (IOException e) {
				throw e;
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
		}
		HttpGet request = new HttpGet(spec);
		if (remoteSize > 0) {
			// Asks the server to resume from the byte after the local data; with zero bytes no
			// header is sent.
			request.addHeader("RANGE", "bytes=" + remoteSize + "-");
		}

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECT_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, DATA_TIMEOUT);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		// Execute the request
		HttpResponse response;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			response = httpclient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// 206 sends the rest after the local bytes, 200 the whole file again; any other
			// status writes nothing and leaves downloadedSize at -1.
			if (status != 206) {
				remoteSize = 0;
			}
			if (status == 200 || status == 206) {
				inputStream = response.getEntity().getContent();
				// The whole file's length: the local bytes plus what this response carries.
				contentLength = remoteSize + response.getEntity()
						.getContentLength();
				Header contentEncoding = response
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					inputStream = new GZIPInputStream(inputStream);
				}
				// Appends only the rest of a resumed file, otherwise truncates; the file was
				// already deleted above when not resuming.
				outputStream = new FileOutputStream(destFile, remoteSize > 0);
				byte buffer[] = new byte[DATA_BUFFER];
				int count = 0;
				int last = -1;
				// Progress counts from the bytes already on disk, e.g. 4096 local plus 1000 read
				// gives 5096.
				downloadedSize = remoteSize;
				while ((count = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, count);
					outputStream.flush();
					downloadedSize += count;
					if (listener != null && downloadedSize <= contentLength) {
						// Percentage of contentLength, e.g. 5096 of 10192 gives 50; listener calls
						// happen only when the integer value changes, and none past contentLength,
						// which is -1 when unknown and the compressed size for gzip.
						int progress = (int) (100 * downloadedSize / contentLength);
						if (last != progress) {
							last = progress;
							listener.downloading(progress);
						}
					}
				}
				if (downloadedSize < 0)
					downloadedSize = 0;
			}
		} catch (Exception ex) {
			// Network and stream errors are caught here and reported as a failure (-1), also when
			// there is no content length to tell a cut-off file from a whole one.
			ex.printStackTrace();
			downloadedSize = -1;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			httpclient.getConnectionManager().shutdown();
		}
		// Success means no error and at least contentLength bytes arrived; listener is assumed
		// non-null here.
		if (downloadedSize < 0 || downloadedSize < contentLength) {
			listener.downloadedFailed();
		} else {
			listener.downloadedSuccessed();
		}
		// Returns -1 when nothing was written for a response other than 200 or 206, or on an error.
		return downloadedSize;
	}

}
