/*
 * Passes each error to the logger with the tag and category given at construction, never as fatal;
 * with a null logger, errors are dropped.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsErrors;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ErrorListener;

public class LogErrorListener implements ErrorListener
{

	private Logger logger;
	private AdsErrors.Category errorCategory;
	private String tag;

	public LogErrorListener(Logger logger, AdsErrors.Category errorCategory, String tag)
	{
		this.logger = logger;
		this.errorCategory = errorCategory;
		this.tag = tag;
	}

	@Override
	public void onError(Throwable error)
	{
		if (logger != null)
		{
			logger.reportError(tag, error, errorCategory, false);
		}
	}

}
