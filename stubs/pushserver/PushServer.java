// Stand-in for the push server that bpp_push talks to over UDP (run on its own:
// java stubs/pushserver/PushServer.java [port] ["message"]). Listens on the loopback address (port 7777
// unless given), prints every packet with its sender, and answers only the device it last heard from:
// the command-line message once per device on its first packet, and each line typed on stdin.
package pushserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class PushServer {
	private static DatagramSocket socket;
	private static volatile SocketAddress lastDevice;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
		String message = args.length > 1 ? args[1] : null;
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		System.out.println("push server on " + socket.getLocalSocketAddress());
		Thread console = new Thread(PushServer::readConsole);
		console.setDaemon(true);
		console.start();
		Set<SocketAddress> told = new HashSet<SocketAddress>();
		byte[] buf = new byte[2000];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			socket.receive(p);
			SocketAddress from = p.getSocketAddress();
			lastDevice = from;
			System.out.println("from " + addr(from) + ": "
					+ new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
			if (message != null && told.add(from)) {
				send(from, message);
			}
		}
	}

	private static void readConsole() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				SocketAddress to = lastDevice;
				if (to == null) {
					System.out.println("no device yet, dropped: " + line);
				} else if (line.length() > 0) {
					send(to, line);
				}
			}
		} catch (IOException e) {
			System.out.println("stdin: " + e);
		}
	}

	private static synchronized void send(SocketAddress to, String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(data, data.length, to));
			System.out.println("to " + addr(to) + ": " + text);
		} catch (IOException e) {
			System.out.println("send to " + addr(to) + " failed: " + e);
		}
	}

	private static String addr(SocketAddress a) {
		InetSocketAddress s = (InetSocketAddress) a;
		return s.getAddress().getHostAddress() + ":" + s.getPort();
	}
}
