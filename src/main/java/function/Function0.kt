package function

/** A function that takes 0 parameters. */
public interface Function0<out R> : kotlin.Function<R> {
    /** Invokes this function. */
    public operator fun invoke(): R
}
