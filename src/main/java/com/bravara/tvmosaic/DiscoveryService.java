package com.bravara.tvmosaic;

/**
 * Owns one discovery thread; stop() must follow start(), otherwise discovery is null.
 */
public class DiscoveryService {
	private ServerDiscovery discovery;
	private Thread thread;

	public void start() {
		discovery = new ServerDiscovery();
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
