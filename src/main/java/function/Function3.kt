package function

/** A function that takes 3 parameters. */
public interface Function3<in P1, in P2, in P3, out R> : kotlin.Function<R> {
    /** Invokes this function with the specified parameters. */
    public operator fun invoke(arg1: P1, arg2: P2, arg3: P3): R
}
