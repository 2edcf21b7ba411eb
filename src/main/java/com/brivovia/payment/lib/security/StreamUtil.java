/*
 * Copies byte or char streams to their end, reads whole streams into strings, and wraps output
 * streams so that each write, flush and close runs under one lock. readText builds a reader and
 * sends it through the char copy loop into a StringWriter. No method here closes the streams it is
 * given.
 */
package com.brivovia.payment.lib.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtil {
	private static final int DEFAULT_BUFFER_SIZE = 8192;
	
	public static void io(InputStream in, OutputStream out) throws IOException {
		io(in, out, -1);
	}
	
	public static void io(InputStream in, OutputStream out, int bufferSize) throws IOException {
		// A bufferSize of -1 selects the default. The loop stops only when read reports end of
		// stream with a negative count, so a stream that never ends blocks here.
		if (bufferSize == -1) {
			bufferSize = DEFAULT_BUFFER_SIZE;
		}
		byte[] buffer = new byte[bufferSize];
		int amount;
		while ((amount = in.read(buffer)) >= 0) {
			out.write(buffer, 0, amount);
		}
	}
	public static void io(Reader in, Writer out) throws IOException {
		io(in, out, -1);
	}

	public static void io(Reader in, Writer out, int bufferSize)
			throws IOException {
		if (bufferSize == -1) {
			// Chars default to half the byte size, 4096, which takes the same 8192 bytes of buffer
			// memory.
			bufferSize = DEFAULT_BUFFER_SIZE >> 1;
		}
		char[] buffer = new char[bufferSize];
		int amount;
		while ((amount = in.read(buffer)) >= 0) {
			out.write(buffer, 0, amount);
		}
	}
	
	public static OutputStream synchronizedOutputStream(OutputStream out){
		return new SynchronizedOutputStream(out);
	}
	
	public static OutputStream synchronizedOutputStream(OutputStream out, Object lock){
		return new SynchronizedOutputStream(out, lock);
	}
	
	/**
	 * Without an explicit lock, the wrapped stream itself is the monitor, so other code that
	 * synchronizes on that stream is excluded as well.
	 */
	private static class SynchronizedOutputStream extends OutputStream {
		private OutputStream out;
		private Object lock;

		SynchronizedOutputStream(OutputStream out) {
			this(out, out);
		}

		SynchronizedOutputStream(OutputStream out, Object lock) {
			this.out = out;
			this.lock = lock;
		}

		@Override
		public void write(int oneByte) throws IOException {
			synchronized (lock) {
				out.write(oneByte);
			}
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			synchronized (lock) {
				out.write(buffer);
			}
		}

		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			synchronized (lock) {
				out.write(buffer, offset, count);
			}
		}

		@Override
		public void flush() throws IOException {
			synchronized (lock) {
				out.flush();
			}
		}

		@Override
		public void close() throws IOException {
			synchronized (lock) {
				out.close();
			}
		}
	}
	
	public static String readText(InputStream in) throws IOException {
		return readText(in, null, -1);
	}
	
	public static String readText(InputStream in, String encoding)
			throws IOException {
		return readText(in, encoding, -1);
	}
	
	public static String readText(InputStream in, String encoding,
			int bufferSize) throws IOException {
		// A null encoding falls back to the platform default charset of InputStreamReader.
		return readText(
				encoding == null ? new InputStreamReader(in)
						: new InputStreamReader(in, encoding), bufferSize);
	}
	
	public static String readText(Reader in) throws IOException {
		return readText(in, -1);
	}
	
	public static String readText(Reader in, int bufferSize) throws IOException {
		StringWriter out = new StringWriter();
		io(in, out, bufferSize);
		return out.toString();
	}
}
