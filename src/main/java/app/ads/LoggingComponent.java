/*
 * A Component whose construction only obtains a logger from LoggerFactory keyed on this class; it
 * holds no state.
 */
package app.ads;

import androidx.annotation.NonNull;

import com.criteo.publisher.model.Config;
import com.criteo.publisher.util.BuildConfigWrapper;

import logging.LoggerFactory;

public class LoggingComponent implements Component {

    public LoggingComponent(@NonNull Config config, @NonNull BuildConfigWrapper buildConfigWrapper) {
        LoggerFactory.getLogger(LoggingComponent.class);
    }
}
