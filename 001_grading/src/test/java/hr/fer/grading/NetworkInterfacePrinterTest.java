/*
 * Checks that NetworkInterfacePrinter writes one block per interface: Name, DisplayName, the
 * addresses indented by two spaces, MAC, Status and Virtual, each block closed by an empty line.
 * The wrapper helper builds interfaces whose MAC and status calls throw SocketException when given
 * null. That lets one test cover both the normal path and the failing one. Before comparing, the
 * expected text is converted to the platform line separator.
 */
package hr.fer.grading;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class NetworkInterfacePrinterTest {

	/** An interface whose MAC and status are given, or fail when null. */
	private static NetworkInterfaceWrapper wrapper(String name, List<Integer> mac, Boolean up) {
		// The accessors the printer reads are overridden here, so the wrapped interface passed to
		// the constructor is null.
		return new NetworkInterfaceWrapper(null) {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getDisplayName() {
				return name + " display";
			}

			@Override
			public Stream<InetAddress> getInetAddresses() {
				return Stream.of(InetAddress.getLoopbackAddress());
			}

			@Override
			public List<Integer> getMacAddress() throws SocketException {
				if (mac == null) {
					throw new SocketException("no access");
				}
				return mac;
			}

			@Override
			public boolean isUp() throws SocketException {
				if (up == null) {
					throw new SocketException("no status");
				}
				return up;
			}

			@Override
			public boolean isVirtual() {
				return false;
			}
		};
	}

	@Test
	void printsOneBlockPerInterface() throws Exception {
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		// eth0 shows the formatting: bytes 0, 26 and 255 become two-digit lowercase hex joined by
		// colons, 00:1a:ff. lo shows the failures: the MAC line carries the exception message,
		// while the status line says only unknown.
		new NetworkInterfacePrinter(writer, Stream.of(wrapper("eth0", List.of(0, 26, 255), true), wrapper("lo", null, null)))
				.print();
		writer.flush();

		assertEquals("""
				Name: eth0
				DisplayName: eth0 display
				InetAddresses:
				  127.0.0.1
				MAC: 00:1a:ff
				Status: active
				Virtual: false

				Name: lo
				DisplayName: lo display
				InetAddresses:
				  127.0.0.1
				MAC: unknown - exception: no access
				Status: unknown
				Virtual: false

				""".replace("\n", System.lineSeparator()), out.toString());
	}
}
