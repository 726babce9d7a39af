package function

/** A function that takes 1 parameter. */
public interface Function1<in P1, out R> : kotlin.Function<R> {
    /** Invokes this function with the specified parameter. */
    public operator fun invoke(arg1: P1): R
}
