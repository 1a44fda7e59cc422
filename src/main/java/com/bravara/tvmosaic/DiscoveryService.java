package com.bravara.tvmosaic;

/**
 * Owns one discovery thread; stop() must follow start(), otherwise discovery is null.
 */
public class DiscoveryService {
	private ServerDiscovery discovery;
	private Thread thread;
	private final String probeAddress;

	/**
	 * An empty probeAddress probes the broadcast addresses; otherwise only that address is probed.
	 */
	public DiscoveryService(String probeAddress) {
		this.probeAddress = probeAddress;
	}

	public void start() {
		discovery = new ServerDiscovery(probeAddress);
		thread = new Thread(discovery);
		thread.start();
	}

 	public void stop() {
		discovery.stop();
		try {
			// Waits for the probe loop to exit, so the socket is closed before returning.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
