/*
 * Serializable bean carrying only a report time string, inheriting Serializable from BaseBean.
 */
package com.ralviria.tykj.model;

public class AlarmInfoBean extends BaseBean {

    private String reportTime;

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }
}
