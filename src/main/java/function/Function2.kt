package function

/** A function that takes 2 parameters. */
public interface Function2<in P1, in P2, out R> : kotlin.Function<R> {
    /** Invokes this function with the specified parameters. */
    public operator fun invoke(arg1: P1, arg2: P2): R
}
