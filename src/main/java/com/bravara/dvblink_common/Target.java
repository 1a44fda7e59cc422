/*
 * One target element: its id and name, a delete-on-success flag, and two id-and-parameter pairs
 * kept as strings under the frm and dst names.
 */
package com.bravara.dvblink_common;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("target")
public class Target extends XmlSerializer {
    @XStreamAlias("id")
    public String id;
    @XStreamAlias("name")
    public String name;
    @XStreamAlias("delete_on_success")
    public boolean deleteOnSuccess;
    @XStreamAlias("frm_id")
    public String frmId;
    @XStreamAlias("frm_params")
    public String frmParams;
    @XStreamAlias("dst_id")
    public String dstId;
    @XStreamAlias("dst_params")
    public String dstParams;
}
