/*
 * Plain holder for a key, label, count and description, with no serialization annotations.
 */
package com.bravara.dvblink_common;

public class KeyValueRecord {
    public String key;
    public String label;
    public int count;
    public String description;
}
