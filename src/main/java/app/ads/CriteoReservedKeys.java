package app.ads;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the targeting keys reserved by Criteo.
 */
public class CriteoReservedKeys implements Component {

    /**
     * Arrays.asList gives a fixed-size list: set works, but add and remove throw.
     */
    private static final List<String> reservedKeys = Arrays.asList(
            "crt_cpm",
            "crt_displayUrl",
            "crt_size"
    );

    public CriteoReservedKeys() {
    }
}
