/* Stand-in for the host application: marks the LIVETEC ECG driver. */
package com.privovia.cardiolight.sdk.livetec.liveecg;

public interface LiveecgDeviceDriverInterface {}
