/* Stand-in for the host application: hands out a device's data chunk by chunk. */
package com.privovia.hardware.ambulant;

import com.privovia.hardware.DeviceException;

public interface DataSourceIterator {

	byte[] next() throws DeviceException;
}
