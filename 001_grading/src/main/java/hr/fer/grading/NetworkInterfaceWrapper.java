/*
 * Wraps a java.net.NetworkInterface behind plain methods. It turns the address enumeration into a
 * sequential ordered stream and the hardware address into unsigned integers, in the form
 * NetworkInterfacePrinter consumes.
 */
package hr.fer.grading;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class NetworkInterfaceWrapper {

	private NetworkInterface ni;

	public NetworkInterfaceWrapper(NetworkInterface ni) {
		this.ni = ni;
	}

	public String getName() {
		return ni.getName();
	}

	public String getDisplayName() {
		return ni.getDisplayName();
	}

	public Stream<InetAddress> getInetAddresses() {
		// The stream is lazy over the enumeration and can be consumed once.
		Iterator<InetAddress> iterator = ni.getInetAddresses().asIterator();
		Spliterator<InetAddress> spliterator = Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED);
		return StreamSupport.stream(spliterator, false);
	}

	public List<Integer> getMacAddress() throws SocketException {
		byte[] mac = ni.getHardwareAddress();
		// A null hardware address stays null, and the printer shows it as "null".
		if (mac == null)
			return null;
		List<Integer> list = new LinkedList<>();
		for (byte b : mac) {
			// Signed bytes map to 0–255; e.g. byte -1 becomes 255.
			list.add(Byte.toUnsignedInt(b));
		}
		return list;
	}

	public boolean isUp() throws SocketException {
		return ni.isUp();
	}

	public boolean isVirtual() {
		return ni.isVirtual();
	}

}
