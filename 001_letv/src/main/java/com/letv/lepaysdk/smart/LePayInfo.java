/*
 * Payment-order data on top of the inherited trade fields: an extra-info string, the partner's
 * order number and an order SDK version, all starting empty. It also carries a read-only key that
 * LePayManager uses to file the object.
 */
package com.letv.lepaysdk.smart;

import com.letv.lepaysdk.model.LeTradeInfo;

public class LePayInfo extends LeTradeInfo {


    String extro_info = "";
    String cooperator_order_no = "";
    String order_sdk_version = "";
    /**
     * Built from the process id, so every instance in one process returns the same key: adding a
     * second object to LePayManager under getKey replaces the first.
     */
    private String lePayKey = android.os.Process.myPid() + "_lepaykey";

    public String getOrder_sdk_version() {
		return order_sdk_version;
	}

	public void setOrder_sdk_version(String order_sdk_version) {
		this.order_sdk_version = order_sdk_version;
	}

	public String getKey() {

        return lePayKey;

    }

    public String getExtro_info() {
        return extro_info;
    }

    public void setExtro_info(String extro_info) {
        this.extro_info = extro_info;
    }

    public String getCooperator_order_no() {
        return cooperator_order_no;
    }

    public void setCooperator_order_no(String cooperator_order_no) {
        this.cooperator_order_no = cooperator_order_no;
    }

}
