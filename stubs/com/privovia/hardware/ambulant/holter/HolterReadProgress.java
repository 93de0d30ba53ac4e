/* Stand-in for the host application: reads the recordings of a Holter recorder into the database. */
package com.privovia.hardware.ambulant.holter;

import com.privovia.database.Patient;
import com.privovia.ecg.filter.IoFilter;
import com.privovia.padsy.PadsyException;
import com.privovia.padsy.PadsySession;
import com.privovia.util.progress.ProgressView;

public abstract class HolterReadProgress {

	/** The host shows the progress in its own view; the stand-in has none. */
	public void initProgress(int maximum) {
	}

	public abstract HolterReadInfo[] read(PadsySession padsySession, ProgressView progressView, IoFilter ioFilter,
			Patient patient) throws PadsyException;
}
