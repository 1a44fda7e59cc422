/*
 * Finds media servers on the local network over UDP and records them in the shared
 * ServerEndpointRegistry. run is meant for its own thread: it clears the registry, opens one
 * broadcast-enabled socket and repeats probe with a 300 ms pause until stop is called. Each probe
 * sends the one-byte payload to port, blocks for a single reply, parses it with ServerInfoParser
 * and stores the endpoint under ep.toHostPort(). running is read and written under the object's
 * lock.
 */
package com.bravara.tvmosaic;

import com.bravara.dvblink_common.ServerEndpoint;
import com.bravara.dvblink_common.ServerEndpointRegistry;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class ServerDiscovery  implements Runnable {
	DatagramSocket socket;
	private final int port = 65332;
	private final byte probeByte = (byte)0xDC;
	private final String broadcastAddress = "255.255.255.255";
	byte[] payload = new byte[]{probeByte};
	private boolean running = true;
	/**
	 * Obtained once in the constructor. probe advances it and nothing resets it, so each
	 * interface's broadcast address is sent to at most once per instance.
	 */
	Enumeration<NetworkInterface> interfaces;
	private final String probeAddress;


	public ServerDiscovery(String probeAddress) {
		this.probeAddress = probeAddress;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		// Closing first makes a receive blocked in probe throw a SocketException. That is an
		// IOException, which probe catches, so run can get back to its running check.
		if (socket != null)
			socket.close();
		synchronized (this) {
			running = false;
		}
	}

    /**
     * Sends the probe to probeAddress (the discovery_address setting) when it is set; else to the
     * global broadcast address and to each interface broadcast not yet walked (see interfaces).
     * Then blocks until one reply arrives; only one server is recorded per call.
     */
    public void probe()
    {
        try {
            // A failed first send is logged but does not stop the per-interface sends.
            try {
                DatagramPacket dgram = new DatagramPacket(payload, payload.length,
                        InetAddress.getByName(probeAddress.isEmpty() ? broadcastAddress : probeAddress), port);
                socket.send(dgram);
            } catch (Exception e) {
                e.printStackTrace();
            }
            while (probeAddress.isEmpty() && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isLoopback() || !networkInterface.isUp())
                    continue;

                for (InterfaceAddress ifAddr : networkInterface.getInterfaceAddresses()) {
                    InetAddress broadcast = ifAddr.getBroadcast();
                    if (broadcast == null) {
                        continue;
                    }

                    try {
                        DatagramPacket dgram = new DatagramPacket(payload, payload.length,
                                broadcast, port);
                        socket.send(dgram);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    System.out.println(getClass().getName() +
                            ">>> Request packet sent to: " + broadcast.getHostAddress() + "; Interface: " + networkInterface.getDisplayName());
                }
            }

            byte[] buf = new byte[15000];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);

            socket.receive(packet);

            // The whole buffer is decoded, not just the received length. trim removes the zero
            // bytes after the reply because it strips every char up to U+0020; for example, a
            // 300-byte reply leaves 14700 zeros that trim drops.
            String s = new String(packet.getData()).trim();
            ServerEndpoint ep = new ServerInfoParser().parseServerInfo(s);
            if(ep != null) {
                ServerEndpoint epRegistered = ServerEndpointRegistry.getInstance().getEndpoint(ep.toHostPort());
                // An endpoint already registered is replaced only when isSameAs reports a
                // difference, so repeated replies from the same server leave the entry as is.
                if(epRegistered == null || !ep.isSameAs(epRegistered) )
                    ServerEndpointRegistry.getInstance().putEndpoint(ep.toHostPort(), ep);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void run() {
		// Clearing first drops endpoints found in an earlier run.
		ServerEndpointRegistry.getInstance().clear();
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			while (true) {
				synchronized (this) {
					if (!running)
						break;
				}
				probe();
				Thread.sleep(300);
			}

		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
