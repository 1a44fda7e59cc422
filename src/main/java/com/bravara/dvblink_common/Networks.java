/*
 * Holds the networks reported for a device as a list of id and name pairs. The list is filled by
 * NetworksConverter, which the annotation registers for this class, through addNetwork.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import java.util.ArrayList;

@XStreamAlias("networks")
@XStreamConverter(NetworksConverter.class)
public class Networks {
    /**
     * getNetworks returns this list itself, so callers see later additions and can modify it.
     */
    private ArrayList<Network> networks = new ArrayList<Network>();
    
    public static class Network {

        /**
         * Package-private, so only code in this package, such as the converter, creates networks.
         */
        Network(String id, String name) {
            this.id = id;
            this.name = name;
        }
        public String id;
        public String name;

        @Override
        public String toString() {
            // Shows the id alone when the name is empty; otherwise name A and id 7 give A(7).
            if (name.length() == 0) {
                return id;
            } else {
                return name + "(" + id + ")";
            }
        }
    }

	public ArrayList<Network> getNetworks() {
		return networks;
	}

	public void addNetwork(Network network) {
		networks.add(network);
	}
}
