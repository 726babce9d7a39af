package logging;

/**
 * Hands out a logger that writes under the class's simple name.
 */
public class LoggerFactory {

    public static Logger.Tagged getLogger(Class<?> cls) {
        return Logger.tag(cls.getSimpleName());
    }
}
