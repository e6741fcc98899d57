/*
 * Writes a plain-text report of network interfaces to a PrintWriter, one block per interface
 * (name, display name, addresses, MAC, up state, virtual flag), each followed by a blank line. The
 * one-argument constructor reads the live system interfaces; the two-argument one accepts any
 * stream of wrappers. Since print consumes the stored stream, each instance can print only once.
 */
package hr.fer.grading;

import java.io.PrintWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NetworkInterfacePrinter {

	private PrintWriter writer;
	private Stream<NetworkInterfaceWrapper> interfaces;

	public NetworkInterfacePrinter(PrintWriter writer) throws SocketException {
		this(writer, NetworkInterface.networkInterfaces().map(NetworkInterfaceWrapper::new));
	}

	public NetworkInterfacePrinter(PrintWriter writer, Stream<NetworkInterfaceWrapper> interfaces) {
		this.writer = writer;
		this.interfaces = interfaces;
	}

	public void print() throws SocketException {
		interfaces.forEach(this::print);
	}

	private void print(NetworkInterfaceWrapper ni) {
		writer.print("Name: ");
		writer.println(ni.getName());

		writer.print("DisplayName: ");
		writer.println(ni.getDisplayName());

		printInetAddresses(ni);

		printMacAddress(ni);

		printStatus(ni);

		printVirtual(ni);

		writer.println();
	}

	private void printVirtual(NetworkInterfaceWrapper ni) {
		writer.print("Virtual: ");
		writer.println(ni.isVirtual());
	}

	private void printStatus(NetworkInterfaceWrapper ni) {
		writer.print("Status: ");
		try {
			// A SocketException prints "unknown", so one interface does not stop the report.
			writer.println(ni.isUp() ? "active" : "inactive");
		} catch (SocketException e) {
			writer.println("unknown");
		}
	}

	private void printMacAddress(NetworkInterfaceWrapper ni) {
		writer.print("MAC: ");
		try {
			List<Integer> mac = ni.getMacAddress();
			if (mac != null) {
				// Each byte becomes two lowercase hex digits joined by colons; e.g. [0, 26, 43,
				// 60, 77, 94] gives 00:1a:2b:3c:4d:5e.
				writer.print(mac.stream().map(macPart -> String.format("%02x", macPart)).collect(Collectors.joining(":")));
				writer.println();
			} else {
				writer.println("null");
			}
		} catch (SocketException e) {
			writer.println("unknown - exception: " + e.getMessage());
		}
	}

	private void printInetAddresses(NetworkInterfaceWrapper ni) {
		writer.println("InetAddresses:");
		// Each address is indented two spaces on its own line; with no addresses, only the header
		// appears.
		ni.getInetAddresses().forEach(addr -> {
			writer.print("  ");
			writer.println(addr.getHostAddress());
		});
	}

}
