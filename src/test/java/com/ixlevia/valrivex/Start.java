package com.ixlevia.valrivex;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * README's start command: serves the packs (content server stand-in, see ContentFiles), then boots
 * App and the launcher under Robolectric (see AppStartTest).
 */
public class Start {
    public static void main(String[] args) throws Exception {
        for (String name : new String[]{"com.ixlevia.valrivex.core.App", AppStartTest.LAUNCHER}) {
            try {
                Class.forName(name, false, Start.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("Start stops: " + name + " still waits in pending/ (see README)");
                System.exit(2);
            }
        }
        contentserver.ContentFiles.serve();
        Result result = JUnitCore.runClasses(AppStartTest.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
