package com.ixlevia.posters;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** README's poster example: runs the poster page job (PosterPageTest) and prints each step. */
public class Poster {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PosterPageTest.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
