package app.ads;

import androidx.annotation.NonNull;

import com.criteo.publisher.d0.c_2;
import com.criteo.publisher.d0.l_2;

import logging.LoggerFactory;

/**
 * Neither constructor argument is stored; construction only requests a logger for this class and
 * discards it.
 */
public class LoggingComponent implements Component {

    public LoggingComponent(@NonNull c_2 config, @NonNull l_2 buildConfigWrapper) {
        LoggerFactory.getLogger(LoggingComponent.class);
    }
}
